/*
 * Callback that gets MainActivity's back presses while its menu is closed.
 */
package co.solvalor.activities;

public interface OnBackPressedListener {

	public void onBack();
	
}
