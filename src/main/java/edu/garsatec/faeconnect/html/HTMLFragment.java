/*
 * Adds an action bar title and an options menu to the WebView page of BaseHtmlFragmentView, driven
 * by the HtmlViewCreator passed in the 'viewCreator' argument. Menu item ids are the submenus'
 * list indexes, so onOptionsItemSelected maps a tap back to its entry. The back button walks the
 * WebView's history before the fragment is left.
 */
package edu.garsatec.faeconnect.html;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.util.BackableFragment;
import edu.garsatec.faeconnect.util.Utils;

public class HTMLFragment extends BaseHtmlFragmentView implements BackableFragment {

	private HtmlViewCreator viewCreator;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle params = getArguments();
		// prepareActionBar and the menu methods read viewCreator, so the arguments must carry it,
		// as HtmlViewCreator.getParameters provides.
		if (params != null && params.getSerializable("viewCreator") != null) {
			viewCreator = (HtmlViewCreator) params.getSerializable("viewCreator");
		}

		prepareActionBar();
	}

	private void prepareActionBar() {
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(viewCreator.getTitle());
			Utils.checkDisplayHomeAsUpEnabled(actionBar, getActivity());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);
	}

	
	private ActionBar getActionBar() {
		if (getActivity() != null) {
			return ((AppCompatActivity) getActivity()).getSupportActionBar();
		} else {
			return null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments so only this view's submenus are shown.
		menu.clear();

		int id = 0;
		for (HtmlSubMenu sub : viewCreator.getSubmenus()) {
			// The running index becomes the item id; for example the third submenu gets id 2.
			menu.addSubMenu(Menu.NONE, id++, Menu.NONE, sub.getLabel());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The item id is used directly as the list index assigned in onCreateOptionsMenu.
		HtmlSubMenu sub = viewCreator.getSubmenus().get(id);

		// A non-blank view takes precedence over a script; a script runs in the current page as a
		// javascript: URL, so for example 'reload()' becomes javascript:reload().
		if (sub.getView() != null && sub.getView().trim().length() > 0) {
			((MainActivity) getActivity()).changeMainFragment(sub.getView());
		} else if (sub.getScript() != null && sub.getScript().trim().length() > 0) {
			webview.loadUrl("javascript:".concat(sub.getScript()));
		} else {
			Toast.makeText(getActivity(), "Ação não implementada", Toast.LENGTH_LONG).show();
		}

		return false;
	}

	@Override
	public boolean onFragmentBackPressed() {
		// Returns true when the press was used to go back in the page history, and false to let
		// the activity handle it.
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

}
