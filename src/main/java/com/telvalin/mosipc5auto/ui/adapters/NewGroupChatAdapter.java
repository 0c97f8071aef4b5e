/*
 * Declares an empty adapter class that has no fields and no methods.
 */
package com.telvalin.mosipc5auto.ui.adapters;

public class NewGroupChatAdapter {
}
