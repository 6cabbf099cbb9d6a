/*
 * Declares an empty class with no fields or methods.
 */
package com.brabevel.mobile.doctorclient.rows;

public class RowText {
}
