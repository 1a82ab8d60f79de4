/*
 * Describes one camera region read from map properties. Its bounds rectangle comes from the
 * "bounds" property offset by the node position, its settings come from a CamNode built from the
 * same properties, and "activateBy" picks a numeric activation mode. When a node is entered,
 * onNodeEntered calls onNodeLeft on the node being left and then activate on the new one. activate
 * copies the new node's settings into CameraManager.debugOverlay and carries offsets and prevRect
 * over from the previous node. activationCount, compared with settings.maxActivation (-999 means
 * no limit), limits how often a node activates and decides whether it is removed when left.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

public class CameraNode {
    public static final String[] SCROLL_MODES = {"scrollOnGround", "scrollAlways", "scrollOutSideLimits", "centerCamWithGround"};
    /**
     * Static, so one timer is shared by every node. setTargetRect resets it to 0 for all of them.
     */
    static float lockTimer;
    public static final float SCREEN_RATIO;
    /**
     * Calling this empty method makes the JVM initialise the class, which runs the static block
     * below.
     */
    public static void onLoad(){};

    static {
        // Computed once, when the class is initialised, from the screen size at that moment. For
        // example, 1920/1080 gives about 1.778; a later change to the screen size does not update
        // it.
        SCREEN_RATIO = ((float) GameManager.screenWidth) / ((float) GameManager.screenHeight);
    }


    public CamNode lockState;
    public MapObjectData gameState;
    public boolean visited;
    /**
     * rectangle defining the region of this node
     */
    public BoundingBox bounds;
    /**
     * properties of this node
     */
    public MapWrapper props;
    public MapWrapper<String,String> activationProps;
    /**
     * settings for this node when this become prime node
     */
    public CamNode settings;
    /**
     * position of this node
     */
    public Vector32 position;
    /**
     * describe how this camera node should activate
     */
    public int activateMode;
    /**
     * type of this cam node
     */
    public int nodeType=9994;
    /**
     * name of this node
     */
    public String name;
    /**
     * number of times this node has been activated
     */
    protected int activationCount = 0;
    protected Vector32 pivot;
    float lerp;
    /**
     * previous camera rectangle, carried over from the previous node
     */
    protected BoundingBox prevRect;
    protected BoundingBox lockZone;
    protected Vector32 offset;
    protected boolean hasTarget;
    private BoundingBox cachedBounds;
    /**
     * forces the target rectangle to be set on activation
     */
    protected boolean forceUpdate;
    float topOffset;
    /**
     * the rectangle to satisfy for this node
     */
    protected BoundingBox targetRect;
    float bottomOffset;
    boolean disposing=false;
    private PolygonCollider2 owner;
    float carriedX;
    float lockHeight;
    float offsetX;
    float offsetY;
    private int anchorSide = -1;
    private Vector32 paintOffset;

    public CameraNode(String name, Vector32 position, MapWrapper<String,String> nodeProps, MapWrapper<String,String> activationProperties, MapObjectData gameState)
    {
        this.paintOffset=new Vector32();
        this.gameState=gameState;
        this.props=nodeProps;
        // "bounds" holds minX, minY, maxX and maxY relative to position, so it needs at least four
        // values. For example, "0,0,800,480" at position (100,50) gives a box at (100,50) that is
        // 800 wide and 480 tall. The int casts truncate any fractional part.
        float[] arr =GeometryUtil.parseFloatArray(nodeProps.get("bounds"));
        int minX= (int) (arr[0]+position.x);
        int minY= (int) (arr[1]+position.y);
        int maxX= (int) (arr[2]+position.x);
        int maxY= (int) (arr[3]+position.y);
        this.bounds= new BoundingBox(minX,minY,maxX-minX,maxY-minY);
        this.activationProps=activationProperties;
        settings=new CamNode(nodeProps,activationProperties,position);
        // activate sets hasTarget from camPosition. While camPosition stays null, hasTarget is
        // false and isValid reports the cam rect as missing.
        settings.camPosition=null;
        this.lerp=settings.lerp;
        // A missing "activateBy" counts as playerCollision (mode 1). An unrecognised value leaves
        // activateMode at its default 0, which is the same as cameraCollision.
        switch (activationProperties.getOrDefault("activateBy","playerCollision")){
            case "cameraCollision":
                activateMode = 0;
                break;
            case "playerCollision":
                activateMode =1;
                break;
            case "cameraTopCollision":
                activateMode = 4;
                break;
            case "cameraRightCollision":
                activateMode = 3;
                break;
            case "cameraBottomCollision":
                activateMode = 5;
                break;
            case "cameraLeftCollision":
                activateMode = 2;
                break;
            case "playerAction":
                activateMode = 6;
                break;
        }
        this.position=position;
        this.pivot = new Vector32();

        this.name=name;
    }



    public void drawDebug(PolygonSpriteBatch ps,Vector32 offset)
    {
        try {
            // The guide lines and the lock countdown are drawn only for the focus node. Any
            // exception raised while painting is caught and logged, so one bad node does not stop
            // the debug pass.
            if(CameraManager.focusNode.equals(this))
            {

                Bitmap.drawLineWithOffset(ps,CameraManager.getLeft(),CameraManager.getCenterY()-bottomOffset,0,lockZone.getWidth(),offset,255,100,0);
                Bitmap.drawLineWithOffset(ps,CameraManager.getLeft(),CameraManager.getCenterY()+topOffset,0,lockZone.getWidth(),offset,0,255,100);
                Bitmap.drawSegment(ps,CameraManager.getLeft(),CameraManager.getCenterY(),0,2500,offset);
                Bitmap.drawLineWithOffset(ps,CameraManager.getCenterX(),CameraManager.getCenterY(),90,bottomOffset,offset,255,100,0);
                Bitmap.drawLineWithOffset(ps,CameraManager.getCenterX(),CameraManager.getCenterY(),270,topOffset,offset,0,255,100);
                Bitmap.drawLineWithOffset(ps,GameScreen.activeLevel.position.x,CameraManager.getCenterY(),90,CameraManager.getCenterY()-lockHeight,offset,0,0,255);
            }
            if(CameraManager.focusNode.equals(this))
            {
                Bitmap.drawPixelBox(ps,bounds.getLeft()-offset.x,bounds.getBottom()-offset.y,bounds.getWidth(),bounds.getHeight(),0,255,0,150);
            }
            else
            {

                Bitmap.drawPixelBox(ps,bounds.getLeft()-offset.x,bounds.getBottom()-offset.y,bounds.getWidth(),bounds.getHeight(),128,128,128,100);

            }

            // paintOffset is reused on every draw. The settings overlay is drawn relative to the
            // node's minimum corner.
            paintOffset.x=bounds.getMinX();
            paintOffset.y=bounds.getMinY();
            settings.drawDebug(ps,offset, paintOffset);


            // The countdown text shows only for the focus node, only while X or Y scroll lock is
            // 1, and only while lockDelayFrames is positive. The value shown is lockDelayFrames
            // divided by 60.
            if(CameraManager.focusNode.equals(this)&&(lockState.lockScrollX==1 ||lockState.lockScrollY==1)
            &&lockState.lockDelayFrames>0)
            {
                Bitmap.drawStringAt(ps,"Locking in "+lockState.lockDelayFrames/60,bounds.getLeft()-offset.x,position.y-offset.y,255,255,255,255);
            }

        } catch (Exception e) {
            DebugManager.logInfo("Exception in CamNode paint :)");
        }

    }


    public void drawAnchor(PolygonSpriteBatch ps)
    {
        if(CameraManager.showDebug)
        {
            // Cases 0 and 2 draw a horizontal label at y 0 and y 450. Cases 1 and 3 draw a rotated
            // label at x 800 and x 0. The initial -1, or any other value, draws nothing.
            switch (anchorSide)
            {
                case 0:
                    Bitmap.drawStringAt(ps, "ANCHORED", 350, 0, 255, 0, 0, 150);
                    break;
                case 1:
                    Bitmap.drawStringFull(ps,"ANCHORED",800,200,255,0,0,150,1,0,0,270);
                    break;
                case 2:
                    Bitmap.drawStringAt(ps, "ANCHORED", 350, 450, 255, 0, 0, 150);
                    break;
                case 3:
                    Bitmap.drawStringFull(ps,"ANCHORED",0,200,255,0,0,150,1,0,0,90);
                    break;

            }
        }

    }
    /**
     * Here "other" is the node being left, and this node is the one being entered. visited is set
     * even if the two are the same node. onNodeLeft and activate both run only when this node is
     * under its limit. For example, with maxActivation 2 and activationCount 2, neither is called.
     */
    public void onNodeEntered(CameraNode other)
    {
        visited=true;
        if(!other.equals(this)){
            if(other.isActivatable())
            {
                if(!(settings.maxActivation!=-999&&activationCount>=settings.maxActivation))
                {
                    other.onNodeLeft(this);
                    activate(other);
                }
            }
        }
   }
    private void onRefresh()
    {

    }
    public boolean isActivatable()
    {
        return true;
    }
    /**
     * Every missing setting is gathered into one message instead of stopping at the first. The
     * sentinels are -999 for numeric fields and 0 for the scroll locks. The method returns true
     * only when nothing is missing.
     */
    public boolean isValid()
    {
        String err="";
        if(settings.camPosition==null)
            err+="[*]Cam Rect is missing\n";
        if(settings.camOffsetX==-999)
            err+="[*]offsetX is missing\n";
        if(settings.camOffsetY==-999)
            err+="[*]offsetY is missing\n";
        if(settings.lockScrollX ==0)
            err+="[*]lockScrollX is missing\n";
        if(settings.lockScrollY==0)
            err+="[*]lockScrollY is missing\n";
        if(settings.scrollFunctionIndex==-999)
            err+="[*]scrollFunction is missing\n";
        if(settings.lerp==-999)
            err+="[*]lerp is missing\n";
        if(!settings.ignoreLimits)
        {

        }

        if(err.equals(""))
            return true;
        DebugManager.logInfo("CamNode "+name+" is not primeNode for following reasons\n"+err);
        return false;
    }
    /**
     * With a null prev this is the first activation: an invalid node is only logged, then a new
     * overlay and new cameraBounds are built. The bounds are the screen size divided by camScale
     * at camPosition; for example, 1280x720 at scale 2 gives 640x360. With a prev, the existing
     * overlay is updated in place and this node becomes the focus node. The focus node is not set
     * on the null-prev path.
     */
    public void activate(CameraNode prev)
    {
        if(prev==null)
        {
            if(!isValid())
                DebugLogger2.error(name+" should be primeNode!!!");
            CameraManager.debugOverlay=new CamNode(settings);
            CameraManager.cameraBounds=new BoundingBox(CameraManager.debugOverlay.camPosition.x, CameraManager.debugOverlay.camPosition.y,
                    GameManager.screenWidth / CameraManager.debugOverlay.camScale, GameManager.screenHeight / CameraManager.debugOverlay.camScale);
            hasTarget=settings.camPosition==null?false:true;
        }
        else
        {

            CameraManager.debugOverlay.copyFrom(settings);
            carriedX=prev.carriedX;
            CameraManager.setFocusNodeRef(this);
            hasTarget=settings.camPosition==null?false:true;
            prevRect= prev.prevRect;
            DebugManager.logInfo("Name "+name);
            DebugManager.logInfo("prevCamera "+prev.prevRect);
            DebugManager.logInfo("Camera Controller prevCamera "+CameraManager.mainBounds);
            offsetX=prev.offsetX;
            offsetY=prev.offsetY;
        }
        lerp=settings.lerp;

        // The target starts as the current camera bounds. setTargetRect also resets the shared
        // lockTimer.
        if(hasTarget||forceUpdate)
            setTargetRect(CameraManager.cameraBounds.copy());
        onRefresh();
        // Counted after activation, so the limit check in onNodeEntered and onNodeLeft sees the
        // updated total.
        activationCount++;
    }
    public void setTargetRect(BoundingBox bb)
    {

        hasTarget=true;
        lockTimer=0;
        targetRect=bb;

    }

    public void onNodeLeft(CameraNode nextNode) {
        // Once the activation limit is reached, the node is removed from CameraManager when left,
        // unless keepAlive is set. lerp is zeroed in every case.
        if (settings.maxActivation != -999 && activationCount >= settings.maxActivation) {
            if (!settings.keepAlive)
                CameraManager.removeCamNode(this);
        }
        this.lerp=0;
    }
    @Override
    public String toString() {
        return name;
    }
    public void resetCounter()
    {
        // Only keepAlive nodes can be reset. Removed nodes never reach this.
        if(settings.keepAlive)
        activationCount=0;
    }

    public void dispose(){
        // Each owned object is disposed or flushed and then nulled, so a second dispose skips it.
        // The owner collider from loadOwner is disposed as well.
        if(disposing){return;}
        disposing=true;
        if(settings!=null){settings.dispose();} settings=null;
        if(lockState!=null){lockState.dispose();} lockState=null;
        if(bounds!=null){bounds.flush();} bounds=null;
        if(position!=null){position.dispose();} position=null;
        if(owner!=null){owner.dispose();} owner=null;
        activationProps=null;
        if(prevRect!=null){prevRect.flush();} prevRect=null;
        if(lockZone!=null){lockZone.flush();} lockZone=null;
        if(offset!=null){offset.dispose();} offset=null;
        if(cachedBounds!=null){cachedBounds.flush();} cachedBounds=null;
        if(pivot!=null){pivot.dispose();} pivot=null;
        if(targetRect!=null){targetRect.flush();} targetRect=null;
        if(paintOffset!=null){paintOffset.dispose();} paintOffset=null;
        disposing=false;
        return;
    }

    /**
     * The lookup happens at call time, so the entity named by "belongsTo" must already be
     * registered in MapManager.entities. The cast throws if that entity is not a PolygonCollider2.
     */
    public void loadOwner() {
        String ownerId = activationProps.get("belongsTo");
        this.owner = (PolygonCollider2) (MapManager.entities.get(ownerId));
    }


}
