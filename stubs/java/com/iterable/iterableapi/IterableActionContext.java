/*
 * Stand-in for the Iterable SDK's action context (com.iterable:iterableapi), which no registry here
 * serves: what came with a link the listener opened. The app reads none of it.
 */
package com.iterable.iterableapi;

public class IterableActionContext {
}
