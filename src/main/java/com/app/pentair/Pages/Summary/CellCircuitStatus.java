/*
 * Shows one pool circuit as a named button whose tint follows the circuit state: state 0 gets the
 * default look and any other state the selected look. onActivate, notifyUpdate and enforceUpdate
 * all go through update, which repaints only when the look must change, as tracked by isSelected.
 * After a tap, setSelectedByUser shows the chosen look at once and blocks status-driven repaints
 * for two seconds, so an older status arriving within that window cannot flip it back.
 */
package com.app.pentair.Pages.Summary;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.SystemHelper;

public class CellCircuitStatus implements IPentSurface {
    private Context context;
    private PoolCircuit circuit;
    private View cellview;
    private Button button;

    private ViewGroup parent;

    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * False while the two-second hold after a tap is running; update ignores state changes then.
     */
    private boolean allowChange = true;
    private Handler handler = new Handler();
    /**
     * The last look applied, true for selected; lets update skip repainting when the state has not
     * crossed between zero and non-zero.
     */
    private boolean isSelected = false;



    @Override
    public void onActivate() {
        update();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        return 0;
    }

    @Override
    public void notifyUpdate(Message msg) {
        update();
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public View getView() {
        return cellview;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    /**
     * Ends the hold early and repaints from the current state; the timer already pending still
     * fires later and sets the flag true again.
     */
    public void enforceUpdate() {
        this.allowChange = true;
        update();
    }

    private void update(){
        // Circuits marked don't-show or invalid keep whatever look they already have.
        if (allowChange && circuit.getM_Interface()!= DefinitionsHelper.POOLINT_DONTSHOW && circuit.getM_Interface()!= DefinitionsHelper.POOLINT_INVALID) {

            int status = circuit.getM_State();

            switch (status) {
                case 0:{
                    if (isSelected) {
                        isSelected = false;
                        deselected();
                    }
                    break;
                }
                default: {
                    if (!isSelected) {
                        isSelected = true;
                        selected1();
                    }
                    break;
                }
            }
        }
    }

    private void selected1() {
        ColorStateList colorStateList = SystemHelper.get().getColorListSelected1(context);

        // Background tint needs API 21, so older devices get one flat colour, the list's default,
        // instead of its per-state colours.
        if (Build.VERSION.SDK_INT >= 21) {
            this.button.setBackgroundTintList(colorStateList);
        }
        else {
            this.button.setBackgroundColor(colorStateList.getDefaultColor());
        }
    }

    private void deselected() {
        ColorStateList colorStateList = SystemHelper.get().getColorListDefault();

        if (Build.VERSION.SDK_INT >= 21) {
            this.button.setBackgroundTintList(colorStateList);
        }
        else {
            // On older devices the deselected look is a fixed light grey rather than a colour
            // taken from the default list.
            this.button.setBackgroundColor(Color.LTGRAY);
        }
    }

    public void setSelectedByUser(boolean state) {
        this.allowChange = false;
        // The look set here is the last applied one, so a status that disagrees restores it.
        isSelected = state;
        // The Handler is bound to the Looper of the thread that built this object, so construction
        // must happen on a thread that has one. A new tap drops the pending timer.
        handler.removeCallbacksAndMessages(null);
        // After 2000 ms status updates may repaint again, and the next update call brings the look
        // back in line with the real circuit state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                allowChange = true;
            }
        }, 2000);

        if (state)
            selected1();
        else
            deselected();
    }

    public CellCircuitStatus(Context context, ViewGroup parent, PoolCircuit circuit) {
        this.context = context;
        this.parent = parent;
        this.originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        this.circuit = circuit;

        // Inflated with no parent, so the cell is not attached anywhere and the owner must add
        // getView() to its own layout; context must be an Activity for the casts here.
        this.cellview = ((Activity)context).getLayoutInflater().inflate(R.layout.cell_circuit, null);
        button = (Button)cellview.findViewById(R.id.buttonCircuitState);
        button.setText(circuit.getM_Name());

    }

    public void setOnClickListener(View.OnClickListener listener){
    	button.setOnClickListener(listener);
    }

    public PoolCircuit getCircuit() {
        return circuit;
    }

}
