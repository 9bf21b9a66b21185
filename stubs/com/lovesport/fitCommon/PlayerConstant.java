/*
 * Stand-in for the player library's PlayerConstant interface; the app uses none of its members.
 */
package com.lovesport.fitCommon;

public interface PlayerConstant {
}
