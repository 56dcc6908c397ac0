/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package android;

public class AdmobHelper {}
