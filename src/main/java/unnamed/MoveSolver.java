/*
 * Picks where to aim the cue ball by simulating shots from the battlers toward a ball and reading
 * where each simulated shot ends. tryMove searches for a ball whose probe reaches a kind-8 target
 * and that the cue ball then strikes first. On success it places the cue ball and sets moveQueued,
 * so the next stepIdealStrike call copies that cue body into the aim instead of searching again.
 * Otherwise stepIdealStrike scores eligible balls by distance, aims at the end point of the
 * cheapest shot, falls back to stepBallAdjust when none qualifies, and then adds jitter. All
 * methods share the static scratch bodies, so calls must not overlap, and each speculative change
 * to a ball is undone before a scratch body is reused.
 */
package unnamed;

public final class MoveSolver
{
    // Scratch body for speculative moves
    private static Body savedBody = new Body();
    // Scratch body for simulated shot result
    private static Body probeBody = new Body();
    // When true, the next call to stepIdealStrike() applies the shot found
    // by tryMove() instead of recomputing
    private static boolean moveQueued;

    /**
     * Picks a target ball, finds the battler closest to it and aims
     * along the simulated shot from that battler
     */
    private static void stepBallAdjust(Ball[] balls, Body aim, Battler[] battlers) {
        int nearestIdx = 0;
        int bestDistance = Integer.MAX_VALUE;

        // Determine which ball to target
        int targetIdx;
        // Mode 0 takes the selected ball as it is. Mode 1 keeps ball 8 when it is selected and
        // otherwise searches its group. Any other mode targets ball 0.
        switch (Board.mode) {
            case 0:
                targetIdx = Board.selection;
                break;
            case 1:
                if (Board.selection == 8) {
                    targetIdx = 8;
                    break;
                }
                int startIdx = 0;
                int bestIndex = -1;
                if (!Board.lowGroup) {
                    startIdx = 8;
                }
                // startIdx is 0 or 8, so this scans balls 1..7 or 9..15. bestDistance is shared
                // across all balls and battlers, so the ball nearest to any battler wins.
                for (int i = startIdx + 1; i < startIdx + 8; i++) {
                    if (!balls[i].finished) {
                        for (int j = 0; j < Map.pocketCount; j++) {
                            battlers[j].body.pos.lookAt(
                                    balls[i].body.pos,
                                    Navigator.tempVec);
                            if (Navigator.tempVec.distance < bestDistance) {
                                bestDistance = Navigator.tempVec.distance;
                                bestIndex = i;
                            }
                        }
                    }
                }
                // When every ball in the group is finished, bestIndex stays -1 and control falls
                // through into default, so the target becomes ball 0.
                if (bestIndex != -1) {
                    targetIdx = bestIndex;
                    break;
                }
            default:
                targetIdx = 0;
                break;
        }

        Battler targetBall = balls[targetIdx];
        Battler nearestBattler;
        // bestDistance still holds the minimum from the group scan, so it must be reset, or no
        // battler could beat it.
        bestDistance = Integer.MAX_VALUE;
        nearestIdx = 0;
        int aimIdx = Map.pocketCount;
        // Finds the battler closest to the chosen ball
        while (--aimIdx >= 0) {
            Battler battler = battlers[aimIdx];
            battler.body.pos.lookAt(targetBall.body.pos, probeBody);
            if (probeBody.distance < bestDistance) {
                bestDistance = probeBody.distance;
                nearestIdx = aimIdx;
            }
        }
        nearestBattler = battlers[nearestIdx];
        // Simulate the shot from that battler and aim at its end point
        nearestBattler.body.pos.lookAt(targetBall.body.pos, probeBody);
        probeBody.normalize();
        probeBody.resolve();
        probeBody.advance(1536, true);
        // The velocity is the difference between the end point and the current aim position, so it
        // points from the aim to where the simulated shot stops.
        aim.setVelocity(
                probeBody.next.x - aim.pos.x,
                probeBody.next.y - aim.pos.y);
    }

    /**
     * Selects the next aim point: an ideal strike ball if available,
     * otherwise falls back to stepBallAdjust(), then shifts the aim
     */
    public static void stepIdealStrike(Ball[] balls, Body aim, int inaccuracy, Battler[] battlers) {
        // This path is taken only after tryMove has succeeded. tryMove already set the cue body
        // toward the shot, so that body becomes the aim and the cue ball is stopped.
        if (moveQueued) {
            moveQueued = false;
            aim.copyFrom(balls[0].body);
            balls[0].body.setVelocity(0, 0);
            return;
        }
        moveQueued = false;
        // In mode 1, while Board.ready is false, the probing search is skipped entirely and the
        // simpler target choice is used.
        if (Board.mode == 1 && !Board.ready) {
            stepBallAdjust(balls, aim, battlers);
            applyAimJitter(aim, inaccuracy);
            return;
        }
        int bestAimIdx = -1;
        int bestBallIdx = -1;
        int bestCost = Integer.MAX_VALUE;
        // Walks from ballTotal-1 down to 1, so the cue ball at index 0 is never a candidate.
        int i = Board.ballTotal;
        // Finds ideal strike ball among eligible balls via probing
        while (--i >= 1) {
            if (!balls[i].finished && !Board.isBlocked(i)) {
                int candidateAim = -1;
                int bestDistance = Integer.MAX_VALUE;
                Ball cue = balls[0];
                int ballDistance = Geometry.distance(cue.body.pos, balls[i].body.pos);
                int aimIdx = Map.pocketCount;
                // Finds the battler whose shot on this ball works best
                while (--aimIdx >= 0) {
                    battlers[aimIdx].body.pos.lookAt(balls[i].body.pos, probeBody);
                    probeBody.normalize();
                    probeBody.resolve();
                    probeBody.advance(1536, true);
                    // A battler is probed further only if its simulated end point lies closer to
                    // the cue ball than the target ball does.
                    if (Geometry.distance(cue.body.pos, probeBody.next) < ballDistance) {
                        savedBody.copyFrom(balls[i].body);
                        battlers[aimIdx].body.pos.lookAt(balls[i].body.pos, balls[i].body);
                        balls[i].body.normalize();
                        balls[i].body.advance(5, false);
                        balls[i].probing = true;
                        Battler ballHit = Navigator.findTarget(balls[i], 100, battlers);
                        balls[i].body.copyFrom(savedBody);
                        balls[i].probing = false;
                        if (ballHit != null) {
                            // Kinds 4 and 6 that the probe touched are stopped and unmarked, so
                            // the speculative probe leaves them as they were found.
                            switch (ballHit.kind) {
                                case 4:
                                case 6:
                                    ballHit.body.setVelocity(0, 0);
                                    ballHit.probing = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (ballHit != null && ballHit.kind == 8) {
                            // Check whether the cue ball reaches this ball from the simulated end point
                            savedBody.copyFrom(cue.body);
                            probeBody.next.lookAt(cue.body.pos, cue.body);
                            cue.body.normalize();
                            cue.body.advance(5, false);
                            cue.probing = true;
                            Battler cueHit;
                            if ((cueHit = Navigator.findTarget(cue, 100, battlers)) != null) {
                                switch (cueHit.kind) {
                                    case 4:
                                    case 6:
                                        cueHit.body.setVelocity(0, 0);
                                        cueHit.probing = false;
                                        // The shot counts only if the cue ball's first hit is this
                                        // ball. The cue's path is then probed again for the hit
                                        // that follows.
                                        if (balls[i] == cueHit) {
                                            cue.body.normalize();
                                            cue.body.advance(5, false);
                                            cue.probing = true;
                                            Battler nextHit;
                                            if ((nextHit = Navigator.findTarget(cue, 100, battlers)) != null) {
                                                // If the cue ball would go on to reach a kind-8
                                                // target, this break leaves the outer switch, so
                                                // this battler is not recorded as a candidate.
                                                if (nextHit.kind == 8) {
                                                    break;
                                                }
                                                switch (nextHit.kind) {
                                                    case 4:
                                                    case 6:
                                                        nextHit.body.setVelocity(0, 0);
                                                        nextHit.probing = false;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            int aimDistance;
                                            // Among the battlers that pass, the one nearest the
                                            // ball is kept for it.
                                            if ((aimDistance = Geometry.distance(balls[i].body.pos, battlers[aimIdx].body.pos)) < bestDistance) {
                                                candidateAim = aimIdx;
                                                bestDistance = aimDistance;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Restore the probed cue ball
                            cue.body.copyFrom(savedBody);
                            cue.probing = false;
                        }
                    }
                }
                int cueDistance;
                int totalCost;
                // The check on cueDistance alone prunes early. The cost is cue-to-ball plus
                // battler-to-ball: 300 + 200 = 500 replaces the best only if the current best is
                // above 500.
                if (candidateAim != -1 && (cueDistance = Geometry.distance(balls[0].body.pos, balls[i].body.pos)) < bestCost
                        && (totalCost = cueDistance + Geometry.distance(battlers[candidateAim].body.pos, balls[i].body.pos)) < bestCost) {
                    bestCost = totalCost;
                    bestBallIdx = i;
                    bestAimIdx = candidateAim;
                }
            }
        }
        // The chosen shot is aimed the same way stepBallAdjust aims, at the end point of the
        // simulated shot from the chosen battler.
        if (bestAimIdx != -1) {
            battlers[bestAimIdx].body.pos.lookAt(balls[bestBallIdx].body.pos, Navigator.tempVec);
            Navigator.tempVec.normalize();
            Navigator.tempVec.resolve();
            Navigator.tempVec.advance(1536, true);
            aim.setVelocity(Navigator.tempVec.next.x - aim.pos.x, Navigator.tempVec.next.y - aim.pos.y);
            applyAimJitter(aim, inaccuracy);
            return;
        }
        // No ball passed every probe, so aiming falls back to the nearest-battler choice.
        stepBallAdjust(balls, aim, battlers);
        applyAimJitter(aim, inaccuracy);
    }

    /**
     * With inaccuracy 2 each axis gets wave(120) - 60. Each axis calls wave separately.
     */
    private static void applyAimJitter(Body aim, int inaccuracy) {
        // Shifts the aim on both axes by an offset derived from the inaccuracy level
        aim.addVelocity((Geometry.wave(inaccuracy * 30 << 1) - inaccuracy * 30),
                (Geometry.wave(inaccuracy * 30 << 1) - inaccuracy * 30));
    }

    /**
     * Looks for a ball that can be played onto a kind-8 target and that the
     * cue ball then strikes; on success places the cue ball for that shot
     * and returns true
     */
    public static boolean tryMove(Ball[] balls, Battler[] battlers) {
        // Clears any earlier queued move, so a failed search never leaves a stale one behind.
        moveQueued = false;
        for (int i = 1; i < Board.ballTotal; i++) {
            if (!balls[i].finished && !Board.isBlocked(i)) {
                for (int j = 0; j < Map.pocketCount; j++) {
                    // The ball's body is saved, pointed away from battler j, stepped and probed,
                    // then restored. Only the hit it reports survives.
                    savedBody.copyFrom(balls[i].body);
                    battlers[j].body.pos.lookAt(balls[i].body.pos, balls[i].body);
                    balls[i].body.normalize();
                    balls[i].body.advance(5, false);
                    balls[i].probing = true;
                    Battler ballHit = Navigator.findTarget(balls[i], 100, battlers);
                    balls[i].body.copyFrom(savedBody);
                    balls[i].probing = false;

                    if (ballHit != null) {
                        switch (ballHit.kind) {
                            case 4:
                            case 6:
                                ballHit.body.setVelocity(0, 0);
                                ballHit.probing = false;
                                break;
                            // The ball would reach a kind-8 target from battler j, so the cue ball
                            // is placed at the end point of that battler's simulated shot to test
                            // whether it reaches the ball.
                            case 8:
                                battlers[j].body.pos.lookAt(balls[i].body.pos, savedBody);
                                savedBody.normalize();
                                savedBody.resolve();
                                savedBody.advance(1536, true);
                                savedBody.moveTo(savedBody.next);

                                balls[0].finished = false;
                                balls[0].body.copyFrom(savedBody);
                                balls[0].probing = true;
                                // The cue ball is then moved back to the end point and stopped, so
                                // only the hit result from this probe is kept.
                                Battler cueHit = Navigator.findTarget(balls[0], 1, false, battlers);
                                balls[0].body.moveTo(savedBody.next);
                                balls[0].body.setVelocity(0, 0);
                                balls[0].probing = false;

                                if (cueHit != null) {
                                    switch (cueHit.kind) {
                                        case 4:
                                        case 6:
                                            cueHit.body.setVelocity(0, 0);
                                            cueHit.probing = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // The cue ball strikes this ball first. The cue body is pointed
                                // from the ball toward the end point, and moveQueued lets
                                // stepIdealStrike use it as it is.
                                if (balls[i] == cueHit) {
                                    balls[i].body.pos.lookAt(savedBody.next, balls[0].body);
                                    moveQueued = true;
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }

        // No ball and battler pair gave a shot, so the cue ball is marked finished and false is
        // returned.
        balls[0].finished = true;
        return false;
    }
}
