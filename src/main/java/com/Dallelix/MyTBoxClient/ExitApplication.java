/*
 * Declares an empty class with no fields or methods.
 */
package com.Dallelix.MyTBoxClient;

public class ExitApplication {
}
