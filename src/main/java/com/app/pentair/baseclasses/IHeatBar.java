/*
 * Declares one setter that hands an implementer an IHeaterCommandController.
 */
package com.app.pentair.baseclasses;

import com.app.pentair.System.IHeaterCommandController;

public interface IHeatBar
{
	void setCommandController(IHeaterCommandController commandController);
}
