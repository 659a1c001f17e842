/*
 * Lets a model report whether a middle finger should be drawn.
 */
package com.example.finishers.client.render;

public interface MiddleFingerModelAccess {
    boolean finishers$shouldRenderMiddleFinger();
}
