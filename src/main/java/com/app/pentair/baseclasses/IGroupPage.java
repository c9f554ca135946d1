/*
 * Declares getPageID, through which an implementer reports its page ID.
 */
package com.app.pentair.baseclasses;

public interface IGroupPage 
{
	public int getPageID();
}
