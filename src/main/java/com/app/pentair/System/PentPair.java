/*
 * Pairs a fixed key with a value that setValue can replace; HistoryUpdateInfo uses it for
 * time-stamped points and runs.
 */
package com.app.pentair.System;

/**
 * A key with a changeable value.
 */
public class PentPair<K, V>
{
    private final K key;
    private V value;

    public PentPair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    public void setValue(V value)
    {
        this.value = value;
    }
}
