package com.cydero.core;

/**
 * Base of the services whose static {@link UnityCallable} methods the Unity player calls.
 */
public abstract class CoreService {
}
