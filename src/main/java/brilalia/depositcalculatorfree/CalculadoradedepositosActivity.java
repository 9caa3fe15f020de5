/*
 * Runs the deposit calculator screen: onCreate fills the inputs from the private preferences store
 * MisPreferencias, falling back to built-in defaults, and keeps the tax label in step with the
 * slider. doCalcular reads capital, annual rate in percent, term in days and tax percent, then
 * picks one of three cases from the two checkboxes: interest paid at maturity, interest reinvested
 * every period, or neither, and writes five results. Each successful calculation calls
 * GuardarPreferencias, whose keys are the ones onCreate reads back on the next start. doCheckFinal
 * enables or disables the reinvest controls, and the options menu opens CalculadoraAyuda.
 */
package brilalia.depositcalculatorfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;

public class CalculadoradedepositosActivity extends Activity {
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Recuperar las preferencias configurables por el usuario 
        
        final CheckBox CheckAlFinal = (CheckBox) findViewById(R.id.checkBox1);
        final CheckBox CheckReinvertir = (CheckBox) findViewById(R.id.checkBox2);
        final EditText TextDias = (EditText) findViewById(R.id.editText1);
    	final TextView TextVDias = (TextView) findViewById(R.id.TextView10);
    	final TextView TextVImpuesto = (TextView) findViewById(R.id.TextView16);

    	// The whole restore happens inside one try, so if any lookup or preference read throws,
    	// the remaining fields keep their layout values and the empty catch below drops the
    	// exception.
    	try {
        	SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        	String PrefCapital = prefs.getString("ValorCapital", "10000");
        	String PrefInteres = prefs.getString("ValorInteres", "3.5");
        	String PrefPlazo = prefs.getString("ValorPlazo", "90");
        	String PrefPeriodo = prefs.getString("ValorPeriodo", "30");
        	Boolean PrefChkAlFinal = prefs.getBoolean("ValorAlFinal", true);
        	Boolean PrefChkReinvertir = prefs.getBoolean("ValorReinvertir", false);
        	// The stored tax value is a slider position in whole percent, 19 by default, and it is
        	// also written into the label so the percentage shows before the slider is touched.
        	Integer PrefBarraImpuesto = prefs.getInt("ValorImpuestos", 19);
        	
        	EditText TextCapital = (EditText) findViewById(R.id.editText4);
        	TextCapital.setText(PrefCapital);
        	EditText TextInteres = (EditText) findViewById(R.id.editText3);
        	TextInteres.setText(PrefInteres);
        	EditText TextPlazo = (EditText) findViewById(R.id.editText2);
        	TextPlazo.setText(PrefPlazo);
        	EditText TextPeriodo = (EditText) findViewById(R.id.editText1);
        	TextPeriodo.setText(PrefPeriodo);
        	SeekBar BarraImpuesto = (SeekBar) findViewById(R.id.seekBarImpuesto);
        	BarraImpuesto.setProgress(PrefBarraImpuesto);
        	TextVImpuesto.setText(getString(R.string.TxtImpuestos) + PrefBarraImpuesto.toString() + "%");

        	// The checked states are set first so that the enable rule below sees the restored
        	// value; it is the same rule doCheckFinal applies when the box changes.
        	CheckAlFinal.setChecked(PrefChkAlFinal);
        	CheckReinvertir.setChecked(PrefChkReinvertir);
    	// When interest is paid at maturity there is no intermediate period, so the reinvest
    	// option and the period field with its label are greyed out.
    	if (CheckAlFinal.isChecked()) {
    		CheckReinvertir.setEnabled(false);
    		TextDias.setEnabled(false);
    		TextVDias.setEnabled(false);
    	} else {
    		CheckReinvertir.setEnabled(true);
    		TextDias.setEnabled(true);
    		TextVDias.setEnabled(true);
    	}
        	
    	}
    	catch (Exception e) {    }
    	
// Mostrar el porcentaje de impuestos semiretenido    	
    	final SeekBar BarraImpuesto = (SeekBar) findViewById(R.id.seekBarImpuesto);
    	// Only onProgressChanged does any work, and it rewrites the label on every change, so the
    	// percentage shown follows the slider while it is being dragged.
    	BarraImpuesto.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextVImpuesto.setText(getString(R.string.TxtImpuestos) + Integer.toString(progress) +"%");
        }public void onStartTrackingTouch(SeekBar arg0) {
        }public void onStopTrackingTouch(SeekBar arg0) {
           }
        });

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menupral, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the menupralnuevo item is handled; any other id returns false and is left
    	// unconsumed.
    	boolean res=false;
    	switch(item.getItemId()) {
    	case R.id.menupralnuevo:
    		startActivity(new Intent(this, CalculadoraAyuda.class));
    		res=true;
    		break;
    	}
    	return res;    	
    }

    
    /**
     * Reads the checkbox state from the layout each time instead of using the View argument, so
     * the result depends only on the current state of the box.
     */
    public void doCheckFinal(View view) { 	
    	try {
    		final CheckBox CheckAlFinal = (CheckBox) findViewById(R.id.checkBox1);
    		final CheckBox CheckReinvertir = (CheckBox) findViewById(R.id.checkBox2);
    		final EditText TextDias = (EditText) findViewById(R.id.editText1);
    		final TextView TextVDias = (TextView) findViewById(R.id.TextView10);
    		if (CheckAlFinal.isChecked()) {
    			CheckReinvertir.setEnabled(false);
    			TextDias.setEnabled(false);
    			TextVDias.setEnabled(false);
    		} else {
    			CheckReinvertir.setEnabled(true);
    			TextDias.setEnabled(true);
    			TextVDias.setEnabled(true);
    		}

    	}
    	catch (Exception e) {    } 
    	
    }
  
    /**
     * Stores the field text exactly as typed or as doCalcular replaced it, with no validation, so
     * an empty period field is saved empty; commit writes synchronously before returning.
     */
    public void GuardarPreferencias() {
    	try {
        	SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
    		EditText TextCapital = (EditText) findViewById(R.id.editText4);
    		EditText TextInteres = (EditText) findViewById(R.id.editText3);
    		EditText TextPlazo = (EditText) findViewById(R.id.editText2);
    		EditText TextPeriodo = (EditText) findViewById(R.id.editText1);
    		CheckBox CheckAlFinal = (CheckBox) findViewById(R.id.checkBox1);
    		CheckBox CheckReinvertir = (CheckBox) findViewById(R.id.checkBox2);
    		SeekBar BarraImpuesto = (SeekBar) findViewById(R.id.seekBarImpuesto);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("ValorCapital", TextCapital.getText().toString());
    		editor.putString("ValorInteres", TextInteres.getText().toString());
    		editor.putString("ValorPlazo", TextPlazo.getText().toString());
    		editor.putString("ValorPeriodo", TextPeriodo.getText().toString());
    		editor.putBoolean("ValorAlFinal", CheckAlFinal.isChecked());
    		editor.putBoolean("ValorReinvertir", CheckReinvertir.isChecked());
    		editor.putInt("ValorImpuestos", BarraImpuesto.getProgress());
    		editor.commit();
    	}
    	catch (Exception e) {    } 
    }
    	
    	
    @SuppressWarnings("deprecation")
	public void doCalcular(View view) {
    	// Everything runs inside one try whose catch is empty, so an unexpected exception leaves
    	// the previous results on screen and shows no message.
    	try {
    		final EditText TextCapital = (EditText) findViewById(R.id.editText4);
    		final EditText TextInteres = (EditText) findViewById(R.id.editText3);
    		final EditText TextPlazo = (EditText) findViewById(R.id.editText2);
    		final EditText TextPeriodo = (EditText) findViewById(R.id.editText1);
    		final TextView TextVGanaciaDia = (TextView) findViewById(R.id.TextView06);
    		final TextView TextVCapitalFinal = (TextView) findViewById(R.id.TextView04);
    		final TextView TextVRendimientoBruto = (TextView) findViewById(R.id.TextView02);
    		final TextView TextVImpuestos = (TextView) findViewById(R.id.TextView07);
    		final TextView TextVRendimientoNeto = (TextView) findViewById(R.id.TextView08);
    		final CheckBox CheckAlFinal = (CheckBox) findViewById(R.id.checkBox1);
    		final CheckBox CheckReinvertir = (CheckBox) findViewById(R.id.checkBox2);

    		// Blank capital, rate and term become "0" before parsing; the period field is handled
    		// only in the reinvest branch, because the other two cases ignore it.
    		if (TextCapital.getText().length()==0) {
    			TextCapital.setText("0");
    		} if (TextInteres.getText().length()==0) {
    			TextInteres.setText("0");
    		} if (TextPlazo.getText().length()==0) {
    			TextPlazo.setText("0");
    		}
    		final SeekBar BarraImpuesto = (SeekBar) findViewById(R.id.seekBarImpuesto);
    		// Slider progress is a whole percent, so a progress of 19 gives a rate of 0.19.
    		double TasaImpuestos = (double)BarraImpuesto.getProgress()/100;

    		// Text that does not parse is also treated as 0, and the field is rewritten so the
    		// user sees the value that was actually used.
    		double Capital;
    		try{
    			Capital = Double.parseDouble(TextCapital.getText().toString());
    		}
    		catch (Exception e) {
    			Capital = 0;
    			TextCapital.setText("0");
    		}
    		double Interes;
    		try{
    			Interes = Double.parseDouble(TextInteres.getText().toString()); 
    		}
    		catch (Exception e) {
    			Interes = 0;
    			TextInteres.setText("0");
    		}
    		int Plazo;
    		try{
    			Plazo = Integer.parseInt(TextPlazo.getText().toString());
    		}
    		catch (Exception e) {
    			Plazo = 0;
    			TextPlazo.setText("0");
    		}

// Se considera un periodo al vencimiento	(primera casuística)
    		GregorianCalendar calendario = new GregorianCalendar();
    		if (CheckAlFinal.isChecked()) {
    			// Simple interest: capital times rate percent times days, divided by 36500, which
    			// is 365 days times 100 for the percent. With 10000 at 3.5 for 90 days, gross is
    			// 3150000/36500 ≈ 86.301; with 19% tax, net ≈ 69.904, tax ≈ 16.397, final ≈
    			// 10069.904 and daily ≈ 0.777.
    			double RendimientoBruto;
    			if (calendario.isLeapYear(1)) {
    				RendimientoBruto = (Capital*Interes*Plazo)/36600;
    			} else {
    				RendimientoBruto = (Capital*Interes*Plazo)/36500;
    			}
    			double RendimientoNeto = RendimientoBruto*(1-TasaImpuestos);
    			double Impuestos = RendimientoBruto*TasaImpuestos;
    			double CapitalFinal = Capital + RendimientoNeto;
    			// A term of 0 makes this 0/0, which in double arithmetic gives NaN instead of
    			// throwing, and that NaN is what gets formatted.
    			double GanaciaDia = RendimientoNeto/Plazo;

    			// Results use the default locale's grouping and decimal separators, with at most
    			// three decimals.
    			NumberFormat numberFormat = DecimalFormat.getInstance();
    			numberFormat.setMaximumFractionDigits(3); 		
    			TextVGanaciaDia.setText(numberFormat.format(GanaciaDia));
    			TextVCapitalFinal.setText(numberFormat.format(CapitalFinal));
    			TextVRendimientoBruto.setText(numberFormat.format(RendimientoBruto));
    			TextVImpuestos.setText(numberFormat.format(Impuestos));
    			TextVRendimientoNeto.setText(numberFormat.format(RendimientoNeto));
    			// Inputs are saved only after the results have been written; the reinvest error
    			// path below skips saving.
    			GuardarPreferencias();

    		} else if (CheckReinvertir.isChecked()) {
    			// Se considera un depósito con reinversión de intereses, el caso más complejo (segunda casuística)
    			if (TextPeriodo.getText().length()==0) {
    				TextPeriodo.setText("1");
    			} 
    			// Unreadable text becomes "0", like the other fields, so the error below is shown.
    			int Periodo;
    			try{
    				Periodo = Integer.parseInt(TextPeriodo.getText().toString());
    			}
    			catch (Exception e) {
    				Periodo = 0;
    				TextPeriodo.setText("0");
    			}
    			// The period must fit inside the term at least once; otherwise the Error1 toast
    			// appears, the old results stay on screen and nothing is saved.
    			if (Periodo<=0 || Periodo>Plazo) {
    				Toast.makeText(this, getString(R.string.Error1), Toast.LENGTH_SHORT).show();
    			} else {
    				double CapitalFinal = Capital;
    				int PlazoRestante = Plazo;
    				// Each pass adds one period of after-tax interest on the current capital, so
    				// the interest compounds. The last pass uses only the days left, so a 100-day
    				// term with 30-day periods steps 30, 30, 30 and then 10. With 10000 at 3.5%,
    				// 90 days, 30-day periods and 19% tax, each step multiplies by about 1.00233,
    				// ending near 10070.07.
    				while (PlazoRestante>0){
    					if (Periodo < PlazoRestante){
    						if (calendario.isLeapYear(1)) {
    							CapitalFinal = CapitalFinal + (1-TasaImpuestos)*CapitalFinal*Interes*Periodo/36600;
    						} else {
    							CapitalFinal = CapitalFinal + (1-TasaImpuestos)*CapitalFinal*Interes*Periodo/36500;
    						}
    					} else {
    						if (calendario.isLeapYear(1)) {
    							CapitalFinal = CapitalFinal + (1-TasaImpuestos)*CapitalFinal*Interes*PlazoRestante/36600;
    						} else {
    							CapitalFinal = CapitalFinal + (1-TasaImpuestos)*CapitalFinal*Interes*PlazoRestante/36500;
    						}
    					}
    					// On the last pass, subtracting a full period can take the remainder to
    					// zero or below, and that ends the loop.
    					PlazoRestante = PlazoRestante - Periodo;
    				}
    				double RendimientoNeto = CapitalFinal - Capital;
    				// Gross is derived back from net, because tax was taken inside each step. At a 100%
    				// rate no net is left and the capital never grows, so gross is simple interest.
    				double RendimientoBruto = (TasaImpuestos<1) ? RendimientoNeto/(1-TasaImpuestos) : (Capital*Interes*Plazo)/36500;
    				// Tax is taken on the reconstructed gross, so net plus tax equals gross, as in
    				// the other two cases.
    				double Impuestos = RendimientoBruto*TasaImpuestos;
    				// Here the term is at least 1, because the period check above passed, so this
    				// divides by a positive number.
    				double GanaciaDia = RendimientoNeto/Plazo;

    				NumberFormat numberFormat = DecimalFormat.getInstance();
    				numberFormat.setMaximumFractionDigits(3); 		
    				TextVGanaciaDia.setText(numberFormat.format(GanaciaDia));
    				TextVCapitalFinal.setText(numberFormat.format(CapitalFinal));
    				TextVRendimientoBruto.setText(numberFormat.format(RendimientoBruto));
    				TextVImpuestos.setText(numberFormat.format(Impuestos));
    				TextVRendimientoNeto.setText(numberFormat.format(RendimientoNeto));
    				GuardarPreferencias();

    			}
    		} else {
    			// With neither box checked, the result is simple interest over the whole term,
    			// using the same formula as the at-maturity case.
    			double RendimientoBruto;
    			if (calendario.isLeapYear(1)) {
    				RendimientoBruto = (Capital*Interes*Plazo)/36600;
    			} else {
    				RendimientoBruto = (Capital*Interes*Plazo)/36500;
    			}
    			double RendimientoNeto = RendimientoBruto*(1-TasaImpuestos);
    			double Impuestos = RendimientoBruto*TasaImpuestos;
    			double CapitalFinal = Capital + RendimientoNeto;
    			double GanaciaDia = RendimientoNeto/Plazo;

    			NumberFormat numberFormat = DecimalFormat.getInstance();
    			numberFormat.setMaximumFractionDigits(3); 		
    			TextVGanaciaDia.setText(numberFormat.format(GanaciaDia));
    			TextVCapitalFinal.setText(numberFormat.format(CapitalFinal));
    			TextVRendimientoBruto.setText(numberFormat.format(RendimientoBruto));
    			TextVImpuestos.setText(numberFormat.format(Impuestos));
    			TextVRendimientoNeto.setText(numberFormat.format(RendimientoNeto));
    			GuardarPreferencias();
    		}
    	} 
// TODO excepciones que peta cuando la introducción de datos es incorrecta
    	catch (Exception e) {    }
    }     
}
