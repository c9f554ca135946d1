package com.app.pentair.messages;

/**
 * A query whose body is a fixed number of ints, in field order. Every field is 0 until its
 * setter runs; each set rewrites the body.
 */
abstract class IntQuery extends HLMessage {

    private final int[] fields;

    IntQuery(short sender, short id, int count) {
        super(sender, id);
        fields = new int[count];
        set(0, 0);
    }

    protected void set(int index, int value) {
        fields[index] = value;
        Writer w = new Writer();
        for (int f : fields) {
            w.putInt(f);
        }
        setBody(w.toByteArray());
    }
}
