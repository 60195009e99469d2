package com.meldelix.newdst;

import com.meldelix.googleplay.framework.SonarFrameworkActivity;

/** The launcher: the game's Cocos2d-x activity, opened by notifications under this name. */
public class Main extends SonarFrameworkActivity {
}
