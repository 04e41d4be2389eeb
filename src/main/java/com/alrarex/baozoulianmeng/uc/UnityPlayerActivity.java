/*
 * Empty subclass of UnityPlayerNativeActivity that inherits all of its behaviour.
 */
package com.alrarex.baozoulianmeng.uc;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{}
