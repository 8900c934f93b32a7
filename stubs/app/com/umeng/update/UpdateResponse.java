/*
 * A small stand-in for the Umeng update SDK's UpdateResponse, written for this project.
 * It is not the Umeng SDK. The stand-in never finds an update, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
