/*
 * Declares the single cleanUp method that implementing classes provide.
 */
package com.app.pentair.baseclasses;

public interface ICleanable
{
    void cleanUp();
}
