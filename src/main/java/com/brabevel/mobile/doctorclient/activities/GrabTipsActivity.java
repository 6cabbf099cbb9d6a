/*
 * Inherits all behaviour from DetailWebActivity and declares no members of its own.
 */
package com.brabevel.mobile.doctorclient.activities;

public class GrabTipsActivity extends DetailWebActivity {

}
