/*
 * Lets the user tick several strings in a dialog and reports the result. setItems must run first:
 * it stores the list, the label for all, and the listener, checks every item and shows that label;
 * before it, performClick falls back to a plain spinner. The dialog is bound to the shared
 * selected array, onClick updates it as boxes toggle, and OK cancels the dialog, so onCancel
 * rebuilds the label and passes the array on.
 */
package edu.garsatec.faeconnect.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

/**
 * A spinner whose dialog lets several items be checked. All start checked; when the dialog
 * closes, the listener gets the flags and the spinner shows the checked names, or allText when
 * all are checked.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items;
	private boolean[] selected;
	private String allText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		// Sized to the list, so the dialog's which index and onCancel's loop share one range.
		selected = new boolean[items.size()];
		Arrays.fill(selected, true);
		showText(allText);
	}

	private void showText(String text) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { text }));
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StringBuilder text = new StringBuilder();
		boolean all = true;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				// Each checked name gets a semicolon: with A and B checked out of A, B, C the
				// spinner shows "A;B;"; with none checked it shows empty text.
				text.append(items.get(i)).append(";");
			} else {
				all = false;
			}
		}
		showText(all ? allText : text.toString());
		listener.onItemsSelected(selected);
	}

	@Override
	public boolean performClick() {
		if (items == null) {
			return super.performClick();
		}
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		return true;
	}
}
