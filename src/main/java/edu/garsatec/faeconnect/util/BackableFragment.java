package edu.garsatec.faeconnect.util;

/**
 * A fragment that handles back itself before MainActivity does.
 */
public interface BackableFragment {

	/**
	 * Returns true when the fragment handled back.
	 */
	boolean onFragmentBackPressed();
}
