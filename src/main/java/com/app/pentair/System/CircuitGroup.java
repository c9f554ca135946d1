package com.app.pentair.System;

import java.util.ArrayList;

/**
 * A named group of circuits shown together on one page. The group ID says which page it feeds
 * (see PoolConfig2).
 */
public class CircuitGroup
{
    private final ArrayList<PoolCircuit> circuits = new ArrayList<PoolCircuit>();
    private String name = "";
    private int groupID;

    public CircuitGroup()
    {
    }

    public CircuitGroup(String name)
    {
        this.name = name;
    }

    public void addCircuit(PoolCircuit circuit)
    {
        circuits.add(circuit);
    }

    public int getCount()
    {
        return circuits.size();
    }

    public PoolCircuit getAt(int index)
    {
        return circuits.get(index);
    }

    public int getGroupID()
    {
        return groupID;
    }

    public void setGroupID(int groupID)
    {
        this.groupID = groupID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
