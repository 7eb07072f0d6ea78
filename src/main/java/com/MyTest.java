/*
 * Prints one hard-coded non-ASCII string to standard output, then exits.
 */
package com;

public class MyTest {
	public static void main(String[] args) {
		String fileName = "ホスト名";
		System.out.println(fileName);
	}
}
