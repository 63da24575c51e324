package com.norribex.environment;

/**
 * Events of the SectorMenuButton. index 0 is the main button, 1 to 4 the buttons of the sector.
 */
public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
