/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fenleren.hybridlib.network;

class EmptyHolder {}
