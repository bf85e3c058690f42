/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.tellemex.luantest;

public class DynamicBlur {

}
