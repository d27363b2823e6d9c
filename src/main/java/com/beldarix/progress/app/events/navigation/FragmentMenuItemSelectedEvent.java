/*
 * Immutable value pairing a MenuFragment.Item with an isChanged flag; both final fields are set
 * once in the constructor.
 */
package com.beldarix.progress.app.events.navigation;

import com.beldarix.progress.ui.fragments.MenuFragment;

public class FragmentMenuItemSelectedEvent {

    public final MenuFragment.Item item;
    public final boolean isChanged;

    public FragmentMenuItemSelectedEvent(MenuFragment.Item item, boolean isChanged) {
        this.item = item;
        this.isChanged = isChanged;
    }
}
