/*
 * Shows the ayuda layout as a separate screen, and doVolver finishes the activity so the screen
 * that started it comes back.
 */
package brilalia.depositcalculatorfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CalculadoraAyuda extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
    }
    
    public void doVolver(View view) {
    	finish();
    }
}
