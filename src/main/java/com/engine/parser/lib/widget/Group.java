/*
 * Holds an ordered list of child scene objects under an Object3dContainer target and draws them as
 * one subtree. dispatchDraw pushes a matrix and draws its own target, or the custom callback if
 * one is set. It then sets the draw colour from this group's alpha and draws each child in list
 * order before popping the matrix. addChild, removeChild and removeChildAt keep each child's
 * parent link in step with the list.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.utils.ErrorUtils;
import com.engine.parser.lib.Theme3DProxy;

import java.util.ArrayList;

public class Group extends SceneObject {

    /**
     * List order is draw order: index 0 is drawn first, so later children draw over earlier ones.
     */
    private ArrayList<SceneObject> mChildren = new ArrayList<SceneObject>();

    public Group(Theme3DProxy themeProxy) {
        super(themeProxy, new Object3dContainer());
    }

    @Override
    public void dispatchDraw() {
        if(mVisible){
            onDrawStart();
            MatrixStack.glPushMatrix();
            if(mListenerDraw !=null){
                mListenerDraw.onDrawStart();
            }
            // 自定义draw
            if(mCustomDrawCallback!=null){
                mCustomDrawCallback.onDraw();
            }else{
                // 如果没透明度不绘制自己
                if(mTarget.alpha()==0.0f){
                    // The pop balances the push above, but this early return also skips the
                    // children and onDrawEnd, so a fully transparent group hides its whole
                    // subtree.
                    MatrixStack.glPopMatrix();
                    return;
                }
                mTarget.draw();
            }

            // 子对象的透明度不能超过父对象
            MatrixStack.glColor(alpha(), mTarget.getDefaultColor());

            for (int i=0; i<mChildren.size() ;i++){
                SceneObject o = mChildren.get(i);
                o.dispatchDraw();
            }

            MatrixStack.glPopMatrix();
            onDrawEnd();
        }
    }

    public void addChild(SceneObject target) {
        if(target.parent() !=null ){
            ErrorUtils.throwError(this,"addChild error , target parent is not null :"+target.parent());
        }
        mChildren.add(target);
        target.parent(this);
    }

    /**
     * Unlike addChild, this does not check for an existing parent. The index must lie in 0..size,
     * or ArrayList throws IndexOutOfBoundsException.
     */
    public void addChildAt(SceneObject target,int index){
        mChildren.add(index, target);
        target.parent(this);
    }
    public void removeFromParent(){
        if(mParent!=null){
            // removeChild already clears this object's parent link through parent(null); mParent
            // is then cleared here too.
            mParent.removeChild(this);
            mParent = null;
        }
    }
    public boolean removeChild(SceneObject target) {
        // ArrayList.remove(Object) removes only the first match, using equals. A target that is
        // not in the list returns false and keeps its parent link.
        boolean exist =  mChildren.remove(target);
        if (exist) {
            target.parent(null);
        }

        return exist;
    }
    public SceneObject removeChildAt(int index) {
        // An out-of-range index throws IndexOutOfBoundsException. The null check matters only if a
        // null was stored in the list.
        SceneObject o = mChildren.remove(index);
        if (o != null) {
            o.parent(null);
        }
        return o;
    }
}
