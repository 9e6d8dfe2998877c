package com.brasadex.elliscar.utils;

/**
 * The swipe directions that are allowed.
 */
public enum SwipeDirection {
	/**
	 * Constant names are lowercase, so valueOf needs this exact spelling.
	 */
	all,        // Swipe in all directions.
    left,       // Swipe left only.
    right,      // Swipe right only.
    none        // No swipe possible.
}
