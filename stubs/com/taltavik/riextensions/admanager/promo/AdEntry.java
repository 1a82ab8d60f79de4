// Stand-in for one entry of the promo/native-ad service's list (the service is not rebuilt
// here; the stand-in list has no entries): the fields PromoAnimationClient reads.
package com.taltavik.riextensions.admanager.promo;

import com.taltavik.riextensions.utilities.AdConfig;

public class AdEntry {
    public String elementName, cacheKey, animationName, skeletonPath, atlasPath;
    public String imageName, iconName, idleAnimation, alternateAnimation, clickAnimation, targetName;
    public String iconBoneName, bodyBoneName, buttonBoneName;
    public float skeletonScale = 1;
    public boolean useBitmap;
    public float positionX, positionY, boneOffsetX, boneOffsetY, rotation, spriteX, spriteY, baseline;
    public float adWidth, adHeight, buttonWidth, buttonHeight;
    public float timerTicks;
    public int playCount;
    public AdConfig props = new AdConfig();
}
