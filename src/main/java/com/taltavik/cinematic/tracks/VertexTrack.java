package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.PolygonMeshData;
import com.taltavik.entity.Vector32;

/*
 * * function : VERTEX TRACK of CINEMATIC SYSTEM MANAGE all THE COORDINATE INFORMATION..
 * */

public class VertexTrack extends CinematicTrack {

    public VertexTrack() {
        type = TrackType.VERTEX;
    }

    /**
     * function : apply the Vertex value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like color , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {

        PolygonMeshData[] meshes = actor.getAttachments();
        if (meshes != null) {
            // Attached meshes take priority; points are used only when getAttachments returns
            // null.
            for (int meshNum = 0; meshNum < meshes.length; meshNum++) {
                // This uses the same 5-float stride as UvTrack, but offsets 0 and 1 are the vertex
                // position. Key meshes must match the actor's meshes in count and length.
                for (int i = 0; i < meshes[meshNum].vertices.length; i = i + 5) {
                    switch (phase) {
                        case 0:
                            // current location
                            float startX = meshes[meshNum].vertices[i + 0];
                            float startY = meshes[meshNum].vertices[i + 1];

                            // velocity
                            float posXDiff = ((current.vertexMeshes[meshNum].vertices[i + 0]) - startX) / (Math.abs(current.time - frame));
                            float posYDiff = ((current.vertexMeshes[meshNum].vertices[i + 1]) - startY) / (Math.abs(current.time - frame));

                            meshes[meshNum].setPosition(i, startX + posXDiff, startY + posYDiff);
                            break;
                        case 1:
                            if (frame == current.time - 1) {
                                meshes[meshNum].setPosition(i, current.vertexMeshes[meshNum].vertices[i + 0], current.vertexMeshes[meshNum].vertices[i + 1]);
                            }
                            break;
                    }
                }

            }


        } else {
            // With neither attachments nor points, the call does nothing.
            Vector32[] points = actor.getPoints();
            if (points == null) {
                return;
            }

            // Sine and cosine of the current rotation are computed once per call and shared by
            // every point.
            float sin = GeometryUtil.sinDegrees(actor.rotation);
            float cos = GeometryUtil.cosDegrees(actor.rotation);

            for (int i = 0; i < points.length; i++) {

                switch (phase) {
                    case 0:
                        float startX = points[i].x;
                        float startY = points[i].y;
                        // vertexPoints[i] holds the target x and y for point i, so it needs at
                        // least as many rows as there are points.
                        float posXDiff = ((current.vertexPoints[i][0]) - startX) / (Math.abs(current.time - frame));
                        float posYDiff = ((current.vertexPoints[i][1]) - startY) / (Math.abs(current.time - frame));

                        actor.onShapeChanged(i, startX + posXDiff, startY + posYDiff, sin, cos);
                        break;
                    case 1:
                        if (frame == current.time - 1) {
                            actor.onShapeChanged(i, current.vertexPoints[i][0], current.vertexPoints[i][1], sin, cos);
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
