package com.obvizo.v2.activities;

/**
 * The little swipe root: a SwipeActivity (its menu width comes from the settings).
 */
public class LittleSwipeActivity extends SwipeActivity {
}
