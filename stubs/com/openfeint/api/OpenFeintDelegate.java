// Stand-in for the OpenFeint SDK here: the delegate the game passes to initialize; it overrides nothing.
package com.openfeint.api;

public interface OpenFeintDelegate {
}
