/*
 * Holds an empty main method, so running it does nothing.
 */
package com.brabevel.mobile.doctorclient.qinu;

/**
 * 代码片段
 */
public class Snippet {
  public static void main(String args[]) {
  }
}
