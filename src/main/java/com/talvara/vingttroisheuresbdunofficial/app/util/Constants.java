/*
 * Declares an empty class with no fields or methods.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

public class Constants {

}
