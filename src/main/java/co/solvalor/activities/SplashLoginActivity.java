package co.solvalor.activities;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.User;
import co.solvalor.fragments.LoginFragment;
import co.solvalor.net.ManagerConnection;
import co.solvalor.notification.GoogleCloudMessagingUtilities;
import co.solvalor.resource.ResourceCuponStar;
import co.solvalor.utilities.DebugLog;

import java.util.Calendar;

/**
 * Splash screen. After 1500 ms it checks connectivity and Play Services, then either starts GCM
 * registration or checks the stored login.
 */
public class SplashLoginActivity extends BaseActivity implements Runnable {
	private static final String TAG = "SplashLoginActivity";
	
	private FragmentManager fragmentManager;	
	private ProgressDialog pDialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
		fragmentManager = getSupportFragmentManager();
		// The activity itself is the Runnable, so run() executes on the main thread after the
		// delay, unless the activity is destroyed first.
		handler = new Handler(getMainLooper());
		handler.postDelayed(this, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!ManagerConnection.checkInternetConnection(getApplicationContext())) {	// Si no hay conexion a internet
			handlerErrorType(HandlerResponseData.TypeError.NO_INTERNET, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
		} else {	// Si hay conexion a internet			
			// Se verifica si el dispositivo posee los servicios necesarios
			if (GoogleCloudMessagingUtilities.checkPlayServices(this)) {	
				String regid = GoogleCloudMessagingUtilities.getRegistrationId(getApplicationContext());
				
				if (TextUtils.isEmpty(regid)) { // No se ha registrado el dispositivo
					
					startGoogleCloudMessages();
					
				} else { // El dispositivo ya se ha registrado anteriormente
					checkStateLogin();							
				}

			} else {
				// Without Play Services nothing further happens, and the splash screen stays on
				// screen.
				DebugLog.i(TAG, "No valid Google Play Services APK found.");
			}
		}
	}	

	private HandlerResponseData<Void> handlerResponseData = new HandlerResponseData<Void>() {
		
		@Override
		public void onSuccessResponse(Void data) {
			dismissProgressDialog();
			startApp();
		}
		
		@Override
		public void onErrorResponse(HandlerResponseData.TypeError error) {
			dismissProgressDialog();
			// Only USER_WRONG clears the registration and shows login. Every other error ends the
			// activity once its dialog is dismissed.
			if (error == HandlerResponseData.TypeError.USER_WRONG) {	// Si el usuario como tal es invalido ir a la pantalla de login
				ManagerData.getInstance(getApplicationContext()).setRegistered(false);
				findViewById(R.id.container_splash).setBackgroundColor(ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());
				startLogin();
			} else { // De lo contrario mostrar un error informativo
				handlerErrorType(error, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}});
			}
			
		}
	};

	private void startApp() {
		ManagerData.getInstance(getApplicationContext()).initValueCall();	// Carga de los entitys del CMS
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	private void startGoogleCloudMessages() {
		showProgressDialog();
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
    	// The empty broadcast PendingIntent identifies this app to the legacy C2DM registration
    	// service, which Google Services Framework provides; the intent names its package because
    	// a service intent must be explicit.
    	registrationIntent.setPackage("com.google.android.gsf");
    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    	registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
    	startService(registrationIntent);
    	
    	// Se registra la actividad en el singleton para notificar a esta clase que ya se obtuvo el regid
		ResourceCuponStar.getInstance(getApplicationContext()).setSplashLoginActivity(this);
	}
	
	// No se guarda el estado de la actividad
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	// Mostrar la interfaz del login
		private void startLogin() {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			
			((FrameLayout) findViewById(R.id.frame_splash)).removeAllViews();
			fragmentTransaction.replace(R.id.frame_splash, new LoginFragment())
							   .commit();
		}
	
	
	private void checkStateLogin() {
		final User user = ManagerData.getInstance(this).getUserData();
		
		// An empty doc means no stored user, so the daily counter reset is skipped.
		if (!user.getDoc().equals("")) {
        	String today = today();
        	// The day key has no year, so the same day and month in a different year compare equal
        	// and the counter is not reset.
        	if (!today.equals(ResourceCuponStar.getInstance(this).getDate(user.getDoc()))) {	// Si es un nuevo día
        		ResourceCuponStar.getInstance(this).saveDate(user.getDoc(), today());	// Se guarda la fecha y se resetea el contador del dia actual
        		ResourceCuponStar.getInstance(this).saveTodayCounter(0); // Para todos auque se simula que es para el usuario
        		DebugLog.i(TAG, "today: " + today());
        	}
        }
		
		// Si el dispositivo no se ha registrado en nuestro sistema para recibir notificaciones regresar al login con el mensaje informativo
		// respectivo (primera vez que ingresa)
		if (!ManagerData.getInstance(getApplicationContext()).isRegistered()) {	
			ManagerData.getInstance(getApplicationContext()).setRegistered(false);
			findViewById(R.id.container_splash).setBackgroundColor(ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());
			startLogin();
		} else {	// De lo contrario, verificar en el servicio el estado actual del usuario
			showProgressDialog();
			ManagerData.getInstance(this).postLogin(handlerResponseData, 
													user.getAreaCode()+user.getNumberPhone(), 
													user.getDoc(), 
													GoogleCloudMessagingUtilities.getRegistrationId(this),
													user.getSex());
		}
	}
	
	private void showProgressDialog() {
		// ProgressDialog.show already displays the dialog. The later show() call matters only when
		// the dialog is being reused.
		if (pDialog == null)
			pDialog = ProgressDialog.show(SplashLoginActivity.this, "", getString(R.string.loading));
		pDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (pDialog != null)
			pDialog.dismiss();
	}

	public void dismissGoogleDialog() {
		if (pDialog != null)
			pDialog.dismiss();
		checkStateLogin();
	}
	
	private String today() {
		Calendar date = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the 5th of March gives "5/2".
		return date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.MONTH);
	}

}
