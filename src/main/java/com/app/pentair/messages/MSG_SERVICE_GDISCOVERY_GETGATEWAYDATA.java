package com.app.pentair.messages;

/**
 * Asks the remote discovery server (TCP port 500, no greeting) where a gateway is: query id
 * 18003, answer id 18004.
 * <pre>
 * query body:  String gatewayName, String loginName
 * answer body: int gatewayFound (1 found, 0 not), String ipAddress (dotted, "" if not found),
 *              int port (0 if not found)
 * </pre>
 */
public class MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA extends HLMessage {

    private static final short QUERY_ID = 18003;

    private String gatewayName = "";
    private String loginName = "";

    private final boolean gatewayFound;
    private final String ipAddress;
    private final int port;

    private MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA(short sender) {
        super(sender, QUERY_ID);
        gatewayFound = false;
        ipAddress = "";
        port = 0;
        writeBody();
    }

    public MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA(HLMessage msg) {
        super(msg);
        Reader r = newReader();
        gatewayFound = r.getBoolean();
        ipAddress = r.getString();
        port = r.getInt();
    }

    public static MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA QUERY(short sender) {
        return new MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA(sender);
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
        writeBody();
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
        writeBody();
    }

    private void writeBody() {
        setBody(new Writer().putString(gatewayName).putString(loginName).toByteArray());
    }

    public boolean isGatewayFound() {
        return gatewayFound;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
