package com.raltalin.enceinte;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (left out of the test run): builds the launcher
 * activity and prints what its screen shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		EnceinteActivity lActivity = Robolectric.buildActivity(EnceinteActivity.class).setup().get();
		System.out.println("== " + lActivity.getTitle());
		print(lActivity.getWindow().getDecorView().findViewById(R.id.mainlayout));
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		if (lDialog != null && lDialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(lDialog).getMessage());
		}
	}

	private static void print(final View pView) {
		if (pView instanceof TextView) {
			System.out.println(((TextView) pView).getText());
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}
