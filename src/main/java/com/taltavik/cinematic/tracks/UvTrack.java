package com.taltavik.cinematic.tracks;

import com.taltavik.config.DebugLogger2;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.PolygonMeshData;

/*
 * * function : UV TRACK of CINEMATIC SYSTEM MANAGE all THE COORDINATE INFORMATION..
 * */
public class UvTrack extends CinematicTrack {

    public UvTrack() {
        type = TrackType.UV;
    }

    /**
     * function : apply the UV TRACK value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like color , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {

        PolygonMeshData[] meshes = actor.getAttachments();
        // Without attachments nothing changes beyond the logged error.
        if(meshes != null){

        }else {
            DebugLogger2.error("FACES NOT FOUND FOR actor " + actor.name);
            return;
        }

        float zDepth = actor.activeCinematic.speed;

        for (int meshNum = 0; meshNum < meshes.length; meshNum++) {
            // Each vertex takes 5 floats, and offsets 3 and 4 are the texture coordinates. The
            // key's vertexMeshes must match the actor's meshes in count and length.
            for (int i = 0; i < meshes[meshNum].vertices.length; i = i + 5) {

                switch (phase) {
                    case 0:

                        // current location
                        float startX = meshes[meshNum].vertices[3 + i];
                        float startY = meshes[meshNum].vertices[3 + i + 1];

                        // velocity
                        float posXDiff = ((current.vertexMeshes[meshNum].vertices[3 + i]) - startX) / (Math.abs(current.time - frame));
                        float posYDiff = ((current.vertexMeshes[meshNum].vertices[3 + i + 1]) - startY) / (Math.abs(current.time - frame));

                        // On frames -1 and 1800 the step is left unscaled. On every other frame it
                        // is multiplied by the cinematic's zDepth, so a zDepth of 0.5 covers half
                        // the usual step.
                        if (frame == -1 || frame == 1800) {

                        } else {

                            posXDiff = posXDiff * zDepth;
                            posYDiff = posYDiff * zDepth;
                        }

                        meshes[meshNum].setTexCoords(i, startX + posXDiff, startY + posYDiff);

                        break;
                    case 1:
                        if (frame == current.time - 1) {
                            meshes[meshNum].setTexCoords(i, current.vertexMeshes[meshNum].vertices[3 + i], current.vertexMeshes[meshNum].vertices[3 + i + 1]);
                        }
                        break;
                }
            }
        }


    }

    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
    }
}
