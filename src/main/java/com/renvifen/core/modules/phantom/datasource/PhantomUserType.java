package com.renvifen.core.modules.phantom.datasource;

/**
 * Where a phantom opponent (a friend without an account) comes from.
 */
public enum PhantomUserType {
    Unknown,
    Facebook
}
