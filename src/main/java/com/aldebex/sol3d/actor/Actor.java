/*
 * Places and animates one card: its stage, index and slot choose a resting pose through the static
 * layout functions, and the card reaches that pose either at once or over several frames.
 * beginMove fills poseFrom and poseTo and sets a frame count. updatePose is called each frame and
 * does one of four things: it steps a smooth move, runs the deal sequence driven by
 * Deck.instance.dealState and stepCounter, runs the launch, spin and explosion ticks while
 * Deck.instance.busyCount is positive, or snaps to the layout. dragTo sets dragging, which freezes
 * updatePose until finishMove clears it. Common.instance and Deck.instance supply the shared
 * speed, sound, layout and drift state, and draw renders through the deck's shared cardAnimator.
 */
package com.aldebex.sol3d.actor;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.effects.Explosion;
import com.aldebex.sol3d.log.Cooldown;
import com.aldebex.sol3d.mesh.CardMesh;
import com.aldebex.sol3d.mesh.Mesh;

import javax.microedition.khronos.opengles.GL10;

public class Actor {

    /**
     * Stage, index and slot are the inputs of every layout function: stage picks the formula,
     * index the place within it, and slot, in stages 1..7, how many vertical steps use the stage's
     * card spacing instead of 0.06.
     */
    private int stage;
    private int index;
    private int slot;
    private boolean flipped;
    /**
     * True while a smooth move from beginMove is still stepping; updatePose clears it once frame
     * reaches frameCount.
     */
    private boolean moving = false;
    private boolean dragging = false;
    /**
     * Shared by the move in updatePose and the launch in advanceFrame; the blend factor is frame
     * divided by frameCount, so the pose reaches poseTo when they meet.
     */
    private int frame = 0;
    private int frameCount = 0;
    /**
     * Set for a move between stages 8 and 9 in either direction; such a move keeps its start
     * depth, lasts 7 frames before speed scaling and lifts its arc through posZ instead of offZ.
     */
    private boolean swapped = false;
    /**
     * Start and end of each interpolation; dragTo also uses poseFrom as scratch for the dragged
     * pose, and setFlipped resyncs it to the current pose.
     */
    private final Mesh poseFrom = new Mesh();
    private final Mesh poseTo = new Mesh();
    private final int tickMs = 20;
    /**
     * Paces animation to at most one step per speed-scaled tickMs; each step first asks tryStart.
     */
    private final Cooldown timer = new Cooldown(tickMs);
    /**
     * Set by launch; while true advanceFrame flies the card toward poseTo instead of spinning it,
     * and drawWith also draws the explosion.
     */
    public boolean animating = false;
    private boolean hidden = false;
    /**
     * Created when a launched card finishes its flight, at the card's last position.
     */
    private Explosion explosion = null;
    /**
     * One-shot latches so deal states 6 and 7 capture their start offsets on the first call only;
     * beginMove re-arms both, and state6Pending is also re-armed by states 3 and 5 and when states
     * 6 or 7 complete.
     */
    private boolean state6Pending = true;
    private boolean state7Pending = true;
    private int mode;
    private final CardMesh pose;
    /**
     * True for mode 2 or 3; isDoubled returns it.
     */
    private boolean red;

    public Actor(int mode, int level, int seat) {
        this.mode = mode;
        this.level = level;
        this.seat = seat;
        this.red = (mode == 2 || mode == 3);
        this.pose = new CardMesh(seat);
        // The level above 12 test also makes animateStage skip these cards and advanceFrame park
        // them at posZ 5.
        this.pose.flat = (level > 12);
        this.pose.dim = (level == 14);
        // Starts in stage 0 at position seat with no animation. stage is still 0 here, so swapped
        // stays false.
        beginMove(0, seat, 0, false);
        // Picks the texture for this mode and level before the first draw.
        applyFrame();
    }

    /**
     * Offsets from the gathering spot at x -2.38, y 1.18, captured at the start of deal states 6
     * and 7 and multiplied by the step progress on each call.
     */
    private float deltaPosX, deltaPosY, deltaPosZ;
    private float deltaRotX;
    private float deltaOffZ, deltaOffX, deltaOffY;
    private float deltaRot2Y;
    /**
     * Chosen at random by the seat 0 actor when deal state 7 begins and read by every actor in
     * that state, so the whole pass uses one style.
     */
    public static boolean mirrored;

    /**
     * Sets the new place and rebuilds poseFrom and poseTo. With smooth true the caller must keep
     * calling updatePose until isMoving is false, and the target offZ is raised so the card
     * travels above the piles; the final snap in updatePose then drops it to the unraised value.
     * With smooth false the pose jumps to the target.
     */
    public void beginMove(int stack, int position, int depth, boolean smooth) {
        // Compares the old stage with the new one, so it has to run before this.stage is
        // overwritten.
        swapped = ((stack == 8 && this.stage == 9) || (stack == 9 && this.stage == 8));
        pose.flat = (level > 12);
        this.stage = stack;
        this.index = position;
        this.slot = depth;
        this.flipped = false;
        pose.selected = this.flipped;
        this.moving = smooth;
        pose.visible = true;
        this.animating = false;
        hidden = false;
        Common.instance.pendingSync = true;
        poseFrom.posX = pose.posX;
        poseFrom.posY = pose.posY;
        poseFrom.posZ = pose.posZ;
        // Outside an 8 to 9 swap the start depth is lifted to at least the target's layout depth;
        // posZFor returns 0, so this only raises a negative posZ to 0.
        if (!swapped) {
            poseFrom.posZ = posZFor(this.stage, this.index, this.slot, level > 12);
            if (poseFrom.posZ < pose.posZ)
                poseFrom.posZ = pose.posZ;
        }
        poseFrom.rotX = pose.rotX;
        poseFrom.rotY = pose.rotY;
        poseFrom.rotZ = pose.rotZ;
        poseFrom.offX = pose.offX;
        poseFrom.offY = pose.offY;
        poseFrom.offZ = pose.offZ;
        // The start offZ becomes at least the raised offZ of the new place, so a card moving to
        // stage 3 index 4 starts no lower than 4*0.008+0.35 = 0.382.
        if (!swapped) {
            poseFrom.offZ = offZFor(this.stage, this.index, this.slot, true);
            if (poseFrom.offZ < pose.offZ)
                poseFrom.offZ = pose.offZ;
        }
        poseFrom.rot2X = pose.rot2X;
        poseFrom.rot2Y = pose.rot2Y;
        poseFrom.rot2Z = pose.rot2Z;
        poseTo.posX = xFor(this.stage, this.index, this.slot);
        poseTo.posY = yFor(this.stage, this.index, this.slot);
        poseTo.posZ = posZFor(this.stage, this.index, this.slot, level > 12);
        poseTo.rotX = rotXFor(this.stage, this.index);
        poseTo.rotY = 0;
        poseTo.rotZ = 0;
        poseTo.offX = offXFor(this.stage, this.index, this.slot);
        poseTo.offY = offYFor(this.stage, this.index, this.slot);
        poseTo.offZ = offZFor(this.stage, this.index, this.slot, smooth);
        poseTo.rot2X = 0;
        poseTo.rot2Y = rot2YFor(this.stage, this.index, this.slot);
        poseTo.rot2Z = 0;
        if (smooth) {
            frame = 0;
            // Three frames per world unit of straight-line distance, truncated: from stage 0 index
            // 0 at (-2.18, 1.18) to stage 1 index 0 at (-2.38, 0.5), the distance is about 0.709,
            // and 2.13 truncates to 2.
            frameCount = (int) (Math.sqrt((poseFrom.posX - poseTo.posX) * (poseFrom.posX - poseTo.posX)
                    + (poseFrom.posY - poseTo.posY) * (poseFrom.posY - poseTo.posY)) * 3);
            if (swapped)
                frameCount = 7;
            // A move in place that only turns gets 5 frames starting at -1, so the first tick
            // lands on frame 0 and shows the start pose. A turn from rot2Y 0 to 180 gets 4 frames
            // starting at 1, so the first tick is already at frame 2 of 4, before speed scaling.
            if ((frameCount == 0) && (poseFrom.rotX != poseTo.rotX || poseFrom.rot2Y != poseTo.rot2Y)) {
                frameCount = 5;
                frame = -1;
                if (poseFrom.rot2Y == 0 && poseTo.rot2Y == 180) {
                    frameCount = 4;
                    frame = 1;
                }
            }
            // Any other zero-length move still lasts 6 frames, so updatePose reaches its end step
            // and clears moving.
            if (frameCount == 0)
                frameCount = 6;
            // Only frameCount is adapted by the slow speed scale; a frame preset above stays as it
            // was.
            frameCount = Common.instance.scaleSpeedSlow(frameCount);
        } else {
            // Without animation the pose takes the target at once, with the unraised offZ because
            // smooth is false.
            pose.posX = poseTo.posX;
            pose.posY = poseTo.posY;
            pose.posZ = poseTo.posZ;
            pose.rotX = poseTo.rotX;
            pose.rotY = poseTo.rotY;
            pose.rotZ = poseTo.rotZ;
            pose.offX = poseTo.offX;
            pose.offY = poseTo.offY;
            pose.offZ = poseTo.offZ;
            pose.rot2X = poseTo.rot2X;
            pose.rot2Y = poseTo.rot2Y;
            pose.rot2Z = poseTo.rot2Z;
        }
        state6Pending = true;
        state7Pending = true;
    }

    /**
     * setMode calls this again, so the face follows a change of mode.
     */
    public void applyFrame() {
        pose.setTexture(CardImages.deckFaces[mode][level]);
    }

    public int getStage() {
        return stage;
    }

    public int getIndex() {
        return index;
    }

    public int getSeat() {
        return seat;
    }

    /**
     * Stage 0 fans out 0.014 per index from -2.18. Stages 1..7 sit 0.8 apart from -2.38, so stage
     * 7 lands at 2.42. Stages 8..13 switch sides with Common.instance.deckOnRight, and any other
     * stage gives 0.
     */
    private static float xFor(int stage, int index, int slot) {
        if (stage == 0)
            return index * 0.014f - 2.18f;
        if (stage >= 1 && stage <= 7)
            return (float) (stage - 1) * 0.8f - 2.38f;
        if (Common.instance.deckOnRight) {
            if (stage >= 10 && stage <= 13)
                return (float) (stage - 10) * 0.76f - 2.1f;
            if (stage == 9) {
                // Positions before wasteCount minus wasteOffset clamp to 0 and stack at x 1.0,
                // while later ones spread 0.135 each; with wasteCount 10 and wasteOffset 3, index
                // 8 gives x 1.135.
                float v = (index - Deck.instance.wasteCount() + Deck.instance.wasteOffset) * 0.135f;
                if (v < 0) v = 0;
                return 1.0f + v;
            }
            if (stage == 8)
                return 2.12f;
        } else {
            if (stage == 8)
                return -2.11f;
            if (stage == 9) {
                // On the left side the same spread uses 0.15 per position from a base of -1.3.
                float v = (index - Deck.instance.wasteCount() + Deck.instance.wasteOffset) * 0.15f;
                if (v < 0) v = 0;
                return -1.3f + v;
            }
            if (stage >= 10 && stage <= 13)
                return (stage - 10.3f) * 0.76f;
        }
        return 0;
    }

    /**
     * Stage 0 sits at y 1.18, stages 8..13 at 1.25 dropping 0.005 per index, and stages 1..7 step
     * down from 0.5.
     */
    private static float yFor(int stage, int index, int slot) {
        if (stage == 0)
            return 1.18f;
        if (stage >= 1 && stage <= 7) {
            // The first index-slot+1 steps are 0.06 each and the remaining slot-1 steps use the
            // stage's card spacing, so index 5 with slot 3 gives 0.5 - 3*0.06 - 2*spacing.
            if (slot > 1)
                return 0.5f - (index - slot + 1) * 0.06f - (slot - 1) * Deck.instance.cardSpacing(stage);
            return 0.5f - index * 0.06f;
        }
        if (stage >= 8 && stage <= 13)
            return 1.25f - index * 0.005f;
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyFrame();
    }

    public boolean isDoubled() {
        return red;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * When the flag is set on a card that is neither dragged nor moving, updatePose settles the
     * card into its resting pose, where offZFor now adds the raised amount because flipped is
     * true. poseFrom is then resynced to that pose.
     */
    public void setFlipped(boolean selected) {
        this.flipped = selected;
        pose.selected = this.flipped;
        if (pose.selected && !dragging && !moving) {
            updatePose();
            poseFrom.posX = pose.posX;
            poseFrom.posY = pose.posY;
            poseFrom.posZ = pose.posZ;
            poseFrom.rotX = pose.rotX;
            poseFrom.rotY = pose.rotY;
            poseFrom.rotZ = pose.rotZ;
            poseFrom.offX = pose.offX;
            poseFrom.offY = pose.offY;
            poseFrom.offZ = pose.offZ;
            poseFrom.rot2X = pose.rot2X;
            poseFrom.rot2Y = pose.rot2Y;
            poseFrom.rot2Z = pose.rot2Z;
        }
    }

    /**
     * Always clears dragging; moving is cleared only when stopMoving is true.
     */
    public void finishMove(boolean stopMoving) {
        dragging = false;
        if (stopMoving)
            moving = false;
    }

    /**
     * Checked in priority order: dragging freezes the pose, a positive dealState runs the deal
     * animation, and a positive busyCount runs launch or spin ticks. Then a pending smooth move
     * steps, and once no move remains the pose is set to the resting layout.
     */
    public void updatePose() {
        if (dragging) {
            return;
        }
        if (Deck.instance.dealState > 0) {
            // While the upgrade message is shown, the deal animation stays paused.
            if (Common.instance.upgradeMessageShown)
                return;
            animateStage();
            return;
        }
        if (Deck.instance.busyCount > 0) {
            // Launch and spin ticks run only during the winning animation, and at most one per
            // scaled tick interval.
            if (Common.instance.showWinningAnim && timer.tryStart(Common.instance.scaleSpeedFast(tickMs))) {
                animateTick();
            }
            return;
        }
        if (moving) {
            if (timer.tryStart(Common.instance.scaleSpeedFast(tickMs))) {
                // Guards the division: a move with no frames finishes in a single step at t 1.
                if (frameCount == 0) {
                    frameCount = 1;
                    frame = 0;
                }
                frame++;
                float t = (float) frame / (float) frameCount;
                pose.posX = poseFrom.posX + (poseTo.posX - poseFrom.posX) * t;
                pose.posY = poseFrom.posY + (poseTo.posY - poseFrom.posY) * t;
                pose.posZ = poseFrom.posZ + (poseTo.posZ - poseFrom.posZ) * t;
                pose.rotX = poseFrom.rotX + (poseTo.rotX - poseFrom.rotX) * t;
                pose.rotY = poseFrom.rotY + (poseTo.rotY - poseFrom.rotY) * t;
                pose.rotZ = poseFrom.rotZ + (poseTo.rotZ - poseFrom.rotZ) * t;
                pose.offX = poseFrom.offX + (poseTo.offX - poseFrom.offX) * t;
                pose.offY = poseFrom.offY + (poseTo.offY - poseFrom.offY) * t;
                pose.offZ = poseFrom.offZ + (poseTo.offZ - poseFrom.offZ) * t;
                pose.rot2X = poseFrom.rot2X + (poseTo.rot2X - poseFrom.rot2X) * t;
                pose.rot2Y = poseFrom.rot2Y + (poseTo.rot2Y - poseFrom.rot2Y) * t;
                pose.rot2Z = poseFrom.rot2Z + (poseTo.rot2Z - poseFrom.rot2Z) * t;
                // Lift the card along an arc that peaks halfway through the move.
                t = frame;
                if (t > frameCount / 2f)
                    t = frameCount - t;
                // With frameCount 6, frame 3 gives the peak 3/6*1.5 = 0.75 and frame 6 gives 0.
                // Swapped moves, whose start depth beginMove left unchanged, lift through posZ.
                t = t / frameCount * 1.5f;
                if (swapped)
                    pose.posZ += t;
                else
                    pose.offZ += t;
            }
            // Until the last frame the interpolated pose stands; afterwards control falls through
            // to the layout snap, which uses flipped rather than the raised offZ of the move
            // target.
            if (frame < frameCount) {
                return;
            }
            moving = false;
            Deck.instance.updateAdVisibility();
        }
        pose.posX = xFor(stage, index, slot);
        pose.posY = yFor(stage, index, slot);
        pose.posZ = posZFor(stage, index, slot, level > 12);
        pose.rotX = rotXFor(stage, index);
        pose.rotY = 0;
        pose.rotZ = 0;
        pose.offX = offXFor(stage, index, slot);
        pose.offY = offYFor(stage, index, slot);
        pose.offZ = offZFor(stage, index, slot, flipped);
        pose.rot2X = 0;
        pose.rot2Y = rot2YFor(stage, index, slot);
        pose.rot2Z = 0;
    }

    /**
     * Places the card under a touch point; the pose stays there because dragging blocks updatePose
     * until finishMove.
     */
    public void dragTo(int screenX, int screenY, int cardOffset) {
        // dragging stops updatePose from overriding the dragged position until finishMove.
        dragging = true;
        moving = false;
        // Map screen pixels onto the 480x320 layout, then into world units.
        screenX = (screenX - (Common.screenWidth - Common.rawSizeAv) / 2);
        // Integer division: with screenWidth 800 and rawSizeAv 600, x 400 first becomes 300 and
        // then 240, the layout centre, which yields posX 0.
        screenX = screenX * 480 / Common.rawSizeAv;
        screenY = screenY * 320 / Common.screenHeight;
        // The 480 by 320 layout is centred and scaled to 5 by 3 world units, so x spans -2.5..2.5
        // and y -1.5..1.5; screen y grows downward, hence 320 minus screenY.
        poseFrom.posX = screenX - 240f;
        poseFrom.posX = poseFrom.posX / 480f * 5f;
        poseFrom.posY = 320 - screenY - 160f;
        poseFrom.posY = poseFrom.posY / 320f * 3f;
        // Shifts the card down by cardOffset card spacings of its stage and lifts it 0.4 above its
        // layout depth.
        poseFrom.posY -= cardOffset * Deck.instance.cardSpacing(stage);
        poseFrom.posZ = posZFor(stage, index, slot, level > 12);
        poseFrom.posZ += 0.4f;
        poseFrom.rotX = 0;
        poseFrom.rotY = 0;
        poseFrom.rotZ = 0;
        poseFrom.offX = 0;
        poseFrom.offY = 0;
        poseFrom.offZ = offZFor(stage, index, slot, flipped);
        poseFrom.rot2X = 0;
        poseFrom.rot2Y = 0;
        poseFrom.rot2Z = 0;
        pose.posX = poseFrom.posX;
        pose.posY = poseFrom.posY;
        pose.posZ = poseFrom.posZ;
        pose.rotX = poseFrom.rotX;
        pose.rotY = poseFrom.rotY;
        pose.rotZ = poseFrom.rotZ;
        pose.offX = poseFrom.offX;
        pose.offY = poseFrom.offY;
        pose.offZ = poseFrom.offZ;
        pose.rot2X = poseFrom.rot2X;
        pose.rot2Y = poseFrom.rot2Y;
        pose.rot2Z = poseFrom.rot2Z;
    }

    /**
     * Deal sequence with one branch for each dealState from 1 to 7; s is stepCounter's count over
     * 26, so the motion runs as the count goes from 0 toward 26. Cards with level above 12 take no
     * part, and in state 1 they are hidden while state6Pending holds.
     */
    private void animateStage() {
        float s = Deck.instance.stepCounter.getCount() / 26.0f;
        if (level > 12) {
            if (Deck.instance.dealState == 1 && state6Pending)
                pose.visible = false;
            return;
        }
        // Slides from the gathering spot toward the origin as s goes to 1, tilting to -65 on x
        // with rotY 180, stacked 0.008 per index.
        if (Deck.instance.dealState == 1) {
            deltaPosX = 0;
            pose.posX = -2.38f;
            pose.posX *= 1 - s;
            pose.posY = 1.18f;
            pose.posY *= 1 - s;
            pose.posZ = 0;
            pose.rotX = -65f * s;
            pose.rotY = 180;
            pose.rotZ = 0;
            pose.offX = 0;
            pose.offY = 0;
            pose.offZ = index * 0.008f;
            pose.rot2X = 0;
            pose.rot2Y = 0;
            pose.rot2Z = 0;
        }
        // Splits the pile: indices below 26 slide to x -0.62 and the rest to 0.62, while the stack
        // step grows from 0.008 to 0.019.
        if (Deck.instance.dealState == 2) {
            if (index < 26)
                pose.posX = -0.62f * s;
            else
                pose.posX = 0.62f * s;
            pose.offZ = index * (0.008f + 0.010999999f * s);
        }
        // The halves turn 30 degrees apart and rise to posZ 1.8; the upper half re-bases its stack
        // so that index 26 sits at offZ 0 when s reaches 1.
        if (Deck.instance.dealState == 3) {
            if (index < 26) {
                pose.rotY = 180f - 30f * s;
                pose.offZ = index * 0.019f;
            } else {
                pose.rotY = 180f + 30f * s;
                pose.offZ = (index - 26f * s) * 0.019f;
            }
            pose.posZ = 1.8f * s;
            state6Pending = true;
        }
        // Each card starts moving once count + index - 26 + 1 is positive, so index 25 starts at
        // count 1 and index 0 at count 26. A started card turns toward rotY 180 and slides 0.45
        // toward the centre. Only the seat 0 actor plays sound 4, at count 0.
        if (Deck.instance.dealState == 4) {
            if (seat == 0 && Deck.instance.stepCounter.getCount() == 0)
                Common.instance.playSound(4);
            if (index < 26) {
                int v = Deck.instance.stepCounter.getCount() + index - 26 + 1;
                if (v > 0) {
                    float s2 = v / 26f;
                    pose.rotY = 150f + 30f * s2;
                    pose.posX = -0.62f + 0.45f * s2;
                    pose.posY = 0.0f * s2;
                }
            } else {
                int v = Deck.instance.stepCounter.getCount() + index - 52 + 1;
                if (v > 0) {
                    float s2 = v / 26f;
                    pose.rotY = 210f - 30f * s2;
                    pose.posX = 0.62f - 0.45f * s2;
                    pose.posY = 0.0f * s2;
                }
            }
        }
        // Runs the other way round: v shrinks as the count grows, and a card is left in place once
        // v is no longer positive, which happens for index 25 already at count 0 and for index 0
        // at count 25.
        if (Deck.instance.dealState == 5) {
            if (seat == 0 && Deck.instance.stepCounter.getCount() == 0)
                Common.instance.playSound(4);
            if (index < 26) {
                int v = 26 - index - Deck.instance.stepCounter.getCount() - 1;
                if (v > 0) {
                    float s2 = 1f + v / 26f;
                    pose.rotY = 210f - 30f * s2;
                    pose.posX = -0.62f + 0.45f * (2 - s2);
                    pose.posY = 0.0f * s2;
                }
            } else {
                int v = 52 - index - Deck.instance.stepCounter.getCount() - 1;
                if (v > 0) {
                    float s2 = 1f + v / 26f;
                    pose.rotY = 150f + 30f * s2;
                    pose.posX = 0.62f - 0.45f * (2 - s2);
                    pose.posY = 0.0f * s2;
                }
            }
            // rotX grows by one degree per call rather than per step, so the total depends on how
            // often updatePose runs.
            pose.rotX += 1f;
            state6Pending = true;
        }
        if (Deck.instance.dealState == 6) {
            if (state6Pending) {
                state6Pending = false;
                deltaPosX = pose.posX - (-2.38f);
                deltaPosY = pose.posY - 1.18f;
                deltaRotX = pose.rotX;
                deltaPosZ = pose.posZ;
                pose.rotZ = 0;
                pose.offX = 0;
                pose.offY = 0;
                // Index 3 gets offZ 0.057 and index 29 gets 0.057 + 0.0095, so the two halves
                // interleave half a step apart.
                pose.offZ = (index % 26) * 0.019f;
                if (index >= 26)
                    pose.offZ += 0.019f / 2f;
                pose.rot2X = 0;
                pose.rot2Y = 0;
                pose.rot2Z = 0;
            }
            // Blends every card back to the gathering spot as s goes from 0 to 1.
            pose.posX = -2.38f + deltaPosX * (1f - s);
            pose.posY = 1.18f + deltaPosY * (1f - s);
            pose.posZ = deltaPosZ * (1f - s);
            pose.rotX = deltaRotX * (1f - s);
            pose.rotY = 180;
            if (Deck.instance.stepCounter.isComplete())
                state6Pending = true;
        }
        if (Deck.instance.dealState == 7) {
            // Captures, once, the offsets from the gathering spot at x -2.38, y 1.18 to the position
            // chosen by kindOf, groupOf and flagOf.
            if (state7Pending) {
                state7Pending = false;
                pose.posX = 0;
                pose.posY = 0;
                pose.posZ = 0;
                pose.rotX = 0;
                pose.rotY = 0;
                pose.rotZ = 0;
                pose.offX = 0;
                pose.offY = 0;
                pose.offZ = 0;
                pose.rot2X = 0;
                pose.rot2Y = 0;
                pose.rot2Z = 0;
                deltaPosX = xFor(kindOf(index), groupOf(index), flagOf(index)) - (-2.38f);
                deltaPosY = yFor(kindOf(index), groupOf(index), flagOf(index)) - 1.18f;
                deltaPosZ = posZFor(kindOf(index), groupOf(index), flagOf(index), false);
                deltaRotX = rotXFor(kindOf(index), groupOf(index));
                deltaOffX = offXFor(kindOf(index), groupOf(index), flagOf(index));
                deltaOffY = offYFor(kindOf(index), groupOf(index), flagOf(index));
                deltaOffZ = offZFor(kindOf(index), groupOf(index), flagOf(index), false) - index * 0.008f;
                deltaRot2Y = rot2YFor(kindOf(index), groupOf(index), flagOf(index)) - 180;
                // Only the seat 0 actor plays the sound and picks the shared mirrored flag, once
                // per entry into this state.
                if (seat == 0) {
                    Common.instance.playSound(1);
                    mirrored = Common.instance.random.nextBoolean();
                }
            }
            if (level > 12)
                return;
            s = (Deck.instance.stepCounter.getCount() + 1) / 26f;
            if (mirrored && kindOf(index) != 8) {
                // Mirrored deals stagger by row and flag: j = (group + flag - 1)*2, and each card
                // takes 13 steps from count j, so index 7 runs from count 0 to 13 and index 27
                // from 12 to 25.
                int j = (groupOf(index) + flagOf(index) - 1) * 2;
                s = (Deck.instance.stepCounter.getCount() - j) / 13.f;
                if (s < 0)
                    s = 0;
                if (s > 1)
                    s = 1;
            }
            pose.posX = -2.38f + deltaPosX * s;
            pose.posY = 1.18f + deltaPosY * s;
            pose.posZ = deltaPosZ * s;
            pose.rotX = deltaRotX * s;
            pose.offX = deltaOffX * s;
            pose.offY = deltaOffY * s;
            pose.offZ = deltaOffZ * s + index * 0.008f;
            pose.rot2Y = deltaRot2Y * s + 180;
            if (kindOf(index) != 8) {
                if (mirrored) {
                    // The factor 0.25 - (s-0.5)^2 is 0 at s 0 and 1 and peaks at 0.25 at s 0.5.
                    // Mirrored cards lift by it times group*0.3 + flag*1.5, so index 12 rises 0.45
                    // at the midpoint.
                    pose.offZ += (0.5f * 0.5f - (s - 0.5f) * (s - 0.5f)) * (groupOf(index) * 0.3f + flagOf(index) * 1.5f);
                } else {
                    // Otherwise cards dip in y by the arc times their group and rise in offZ by
                    // the arc times group plus 5.
                    pose.posY -= (0.5f * 0.5f - (s - 0.5f) * (s - 0.5f)) * (groupOf(index) + 0);
                    pose.offZ += (0.5f * 0.5f - (s - 0.5f) * (s - 0.5f)) * (groupOf(index) + (6 - 1));
                }
            }
            if (Deck.instance.stepCounter.isComplete())
                state6Pending = true;
        }
    }

    private boolean toggle = false;

    /**
     * Below speed 2, every other call is skipped through toggle; above speed 4, each call steps
     * twice.
     */
    private void animateTick() {
        if (Common.instance.animationSpeed < 2) {
            toggle = !toggle;
            if (toggle)
                return;
        }
        advanceFrame();
        if (Common.instance.animationSpeed > 4)
            advanceFrame();
    }

    /**
     * posZ 5 is the off-stage marker tested by draw and isBusy; levels above 12 are parked there
     * at once.
     */
    private void advanceFrame() {
        if (level > 12) {
            pose.posZ = 5;
            return;
        }
        if (animating) {
            if (frame < frameCount) {
                ++frame;
                float t = (float) frame / (float) frameCount;
                pose.posX = poseFrom.posX + (poseTo.posX - poseFrom.posX) * t;
                pose.posY = poseFrom.posY + (poseTo.posY - poseFrom.posY) * t;
                pose.posZ = poseFrom.posZ + (poseTo.posZ - poseFrom.posZ) * t;
                pose.rotX = poseFrom.rotX + (poseTo.rotX - poseFrom.rotX) * t;
                pose.rotY = poseFrom.rotY + (poseTo.rotY - poseFrom.rotY) * t;
                pose.rotZ = poseFrom.rotZ + (poseTo.rotZ - poseFrom.rotZ) * t;
                pose.offX = poseFrom.offX + (poseTo.offX - poseFrom.offX) * t;
                pose.offY = poseFrom.offY + (poseTo.offY - poseFrom.offY) * t;
                pose.offZ = poseFrom.offZ + (poseTo.offZ - poseFrom.offZ) * t;
                pose.rot2X = poseFrom.rot2X + (poseTo.rot2X - poseFrom.rot2X) * t;
                pose.rot2Y = poseFrom.rot2Y + (poseTo.rot2Y - poseFrom.rot2Y) * t;
                pose.rot2Z = poseFrom.rot2Z + (poseTo.rot2Z - poseFrom.rot2Z) * t;
            } else {
                // The posZ check lets the explosion start only once; after that the card stays at
                // 5 and isBusy follows explosion.isAlive.
                if (pose.posZ != 5) {
                    explosion = new Explosion(mode, level);
                    explosion.originX = pose.posX;
                    explosion.originY = pose.posY;
                    explosion.originZ = pose.posZ;
                    pose.posZ = 5;
                    pose.flat = false;
                }
            }
            return;
        }
        // A card not launched spins and drifts each tick, scaled by Deck.driftDirection, whose sign sets
        // the direction.
        pose.rotX += index + 1 + stage - 10;
        pose.rotY += index + 1 + stage - 10;
        pose.rotZ += index + 1 + stage - 10;
        // Index 11 has no drift, and lower indices drift opposite to higher ones; x is mirrored
        // when the deck is on the right.
        if (Common.instance.deckOnRight)
            pose.offX += (11f - index) * 0.0018f * Deck.driftDirection;
        else
            pose.offX += (index - 11f) * 0.0018f * Deck.driftDirection;
        pose.offY += (index - 11f) * 0.0014f * Deck.driftDirection;
        pose.offZ += (index - 11f) * 0.001f * Deck.driftDirection;

        // Only the actor with mode 0 and level 0 advances the shared counter. Once it passes 300
        // the direction flips and the counter resets to 150, so later flips come 151 ticks apart.
        if (mode == 0 && level == 0) {
            Deck.driftTicks++;
            if (Deck.driftTicks > 300) {
                Deck.driftDirection = -Deck.driftDirection;
                Deck.driftTicks = 150;
            }
        }

    }

    /**
     * Starts the fly-off: poseFrom takes the current pose, angles are wrapped, and poseTo is a
     * random x at a stage 1 row height with every angle and offset at 0.
     */
    public void launch(boolean hide) {
        poseFrom.copyFrom(pose);
        this.hidden = hide;
        while (poseFrom.rotX < 0) poseFrom.rotX += 360;
        while (poseFrom.rotY < 0) poseFrom.rotY += 360;
        while (poseFrom.rotZ < 0) poseFrom.rotZ += 360;
        while (poseFrom.rot2X < 0) poseFrom.rot2X += 360;
        while (poseFrom.rot2Y < 0) poseFrom.rot2Y += 360;
        while (poseFrom.rot2Z < 0) poseFrom.rot2Z += 360;
        while (poseFrom.rotX > 180) poseFrom.rotX -= 360;
        while (poseFrom.rotY > 180) poseFrom.rotY -= 360;
        while (poseFrom.rotZ > 180) poseFrom.rotZ -= 360;
        while (poseFrom.rot2X > 180) poseFrom.rot2X -= 360;
        while (poseFrom.rot2Y > 180) poseFrom.rot2Y -= 360;
        while (poseFrom.rot2Z > 180) poseFrom.rot2Z -= 360;

        float left, right;
        left = xFor(1, 7, 7);
        right = xFor(7, 7, 7);

        float low, high;
        // xFor gives -2.38 for stage 1 and 2.42 for stage 7, so the random target lies in
        // -2.618..2.662.
        low = left * 1.10f;
        high = right * 1.10f;
        poseTo.posX = low + Common.instance.random.nextFloat() * (high - low);
        // Slot 7 in stage 1 gives 0.5 - 0.06 - 6 card spacings.
        poseTo.posY = yFor(1, 7, 7);
        poseTo.posZ = 0;
        poseTo.rotX = 0;
        poseTo.rotY = 0;
        poseTo.rotZ = 0;
        poseTo.offX = 0;
        poseTo.offY = 0;
        poseTo.offZ = 0;
        poseTo.rot2X = 0;
        poseTo.rot2Y = 0;
        poseTo.rot2Z = 0;
        frame = 0;
        // Ten frames per world unit, truncated and not speed-scaled; a result of 0 sends
        // advanceFrame straight to the explosion.
        frameCount = (int) (Math.sqrt((poseFrom.posX - poseTo.posX) * (poseFrom.posX - poseTo.posX)
                + (poseFrom.posY - poseTo.posY) * (poseFrom.posY - poseTo.posY)) * 10);
        animating = true;
        pose.flat = true;
    }

    public boolean isMoving() {
        return moving || dragging;
    }

    public void resetPose() {
        pose.snapshot();
    }

    /** Draws through the deck's shared renderer unless the card has flown off or is hidden. */
    public void draw(GL10 gl) {
        if (pose.posZ != 5f && !hidden) {
            Deck.instance.cardAnimator.copyFrom(pose);
            Deck.instance.cardAnimator.render(gl, false);
        }
    }

    public void drawDefault(GL10 gl) {
        drawWith(gl, false);
    }

    /**
     * Renders this card's own mesh rather than the shared cardAnimator, and adds the explosion
     * once a launch has created one.
     */
    public void drawWith(GL10 gl, boolean fading) {
        pose.render(gl, fading);
        if (animating && explosion != null) {
            explosion.draw(gl);
        }
    }

    public boolean isLowered() {
        return (pose.posX < 0.5f && pose.posY < -1.3f);
    }

    public CardMesh getPose() {
        return pose;
    }

    /**
     * Cards that were never launched are never busy; a launched card is busy while still flying,
     * or while its explosion is alive.
     */
    public boolean isBusy() {
        if (!animating)
            return false;
        if (pose.posZ != 5f)
            return true;
        if (explosion == null)
            return false;
        return explosion.isAlive();
    }

    /**
     * While moving, reports the destination, so callers see where the card will land.
     */
    public float getX() {
        if (moving)
            return poseTo.posX;
        else
            return pose.posX;
    }

    public float getY() {
        if (moving)
            return poseTo.posY;
        else
            return pose.posY;
    }

    /**
     * Stages 0 and 8..13 tilt -27 degrees on x; every other stage lies flat.
     */
    private static float rotXFor(int i, int j) {
        if (i == 0 || (i >= 8 && i <= 13)) {
            return -27f;
        }
        return 0;
    }

    /**
     * Returns 0 for every input, so depth in the layout comes from offZ alone.
     */
    private static float posZFor(int i, int j, int k, boolean h) {
        return 0;
    }

    /**
     * Maps deal order to a stage: indices 0..6 go to stages 7 down to 1, indices 7..12 to stages 7
     * down to 2, and so on, so stage k receives k of the indices 0..27. Every other index goes to
     * stage 8.
     */
    public static int kindOf(int i) {
        if (i == 0 || i == 7 || i == 13 || i == 18 || i == 22 || i == 25 || i == 27)
            return 7;
        if (i == 1 || i == 8 || i == 14 || i == 19 || i == 23 || i == 26)
            return 6;
        if (i == 2 || i == 9 || i == 15 || i == 20 || i == 24)
            return 5;
        if (i == 3 || i == 10 || i == 16 || i == 21)
            return 4;
        if (i == 4 || i == 11 || i == 17)
            return 3;
        if (i == 5 || i == 12)
            return 2;
        if (i == 6)
            return 1;
        return 8;
    }

    /**
     * Stage 0 stacks from 0.51 at index 0 down to 0 at index 51. Stages 1..7 rise 0.008 per index,
     * and stages 8..13 rise 0.011 per index from 0.28. When raised is true, stages 1..7 add 0.35
     * and stages 8..13 add 0.1.
     */
    private static float offZFor(int i, int j, int k, boolean raised) {
        if (i == 0)
            return (52 - 1 - j) * 0.01f;
        if (i >= 1 && i <= 7)
            return j * 0.008f + (raised ? 0.35f : 0);
        if (i >= 8 && i <= 13)
            return 0.28f + j * 0.011f + (raised ? 0.1f : 0);
        return 0;
    }

    /**
     * Row within the deal, from 0 for indices 0..6 up to 6 for index 27; from 28 on it is the
     * position in stage 8, so index 30 gives 2.
     */
    public static int groupOf(int i) {
        if (i < 7)
            return 0;
        if (i < 13)
            return 1;
        if (i < 18)
            return 2;
        if (i < 22)
            return 3;
        if (i < 25)
            return 4;
        if (i < 27)
            return 5;
        if (i == 27)
            return 6;
        return i - 28;
    }

    /**
     * Returns 0 for every input.
     */
    private static float offXFor(int i, int j, int k) {
        return 0;
    }

    /**
     * Marks the last index dealt to each stage 1..7, the one whose row equals stage minus one.
     * rot2YFor returns 180 only for flag 0.
     */
    public static int flagOf(int i) {
        if (i == 6 || i == 12 || i == 17 || i == 21 || i == 24 || i == 26 || i == 27)
            return 1;
        return 0;
    }

    /**
     * Returns 0 for every input.
     */
    private static float offYFor(int i, int j, int k) {
        return 0;
    }

    /**
     * Stages 0..8 turn 180 only in slot 0; any other slot or stage gives 0.
     */
    private static float rot2YFor(int i, int j, int k) {
        if (i >= 0 && i <= 8 && k == 0)
            return 180;
        return 0;
    }

    /**
     * Fixed at construction; level also picks the texture together with mode.
     */
    private final int seat;
    private final int level;

}
