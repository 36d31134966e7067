/*
 * Memberless marker annotation that may only be placed on methods.
 */
package com.renvifen.core.testing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@SuppressWarnings("unused")
public @interface Testing {}
