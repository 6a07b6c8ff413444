package unnamed;

public final class MoveSolver
{
    // Scratch body for speculative moves
    private static Body savedBody = new Body();
    // Scratch body for simulated shot result
    private static Body probeBody = new Body();
    // When true, the next call to stepIdealStrike() applies the shot found
    // by tryMove() instead of recomputing
    private static boolean resetBit;

    static {
        new Point(0, 0, true);
        new Point(0, 0, true);
    }

    /**
     * Picks a target ball, finds the battler closest to it and aims
     * along the simulated shot from that battler
     */
    private static void stepBallAdjust(Ball[] balls, Body aim, Battler[] battlers) {
        int midISum = 0;
        int bestDeltaY = Integer.MAX_VALUE;

        // Determine which ball to target
        int angleIdx;
        switch (Board.mode) {
            case 0:
                angleIdx = Board.selection;
                break;
            case 1:
                if (Board.selection == 8) {
                    angleIdx = 8;
                    break;
                }
                int startIdx = midISum;
                int bestIndex = -1;
                if (!Board.lowGroup) {
                    startIdx = 8;
                }
                // startIdx is 0 or 8, so this scans balls 1..7 or 9..15. bestDeltaY is shared
                // across all balls and battlers, so the ball nearest to any battler wins.
                for (int i = startIdx + 1; i < startIdx + 8; i++) {
                    if (!balls[i].finished) {
                        for (int j = 0; j < Map.pocketCount; j++) {
                            battlers[j].body.pos.lookAt(
                                    balls[i].body.pos,
                                    Navigator.tempVec);
                            if (Navigator.tempVec.distance < bestDeltaY) {
                                bestDeltaY = Navigator.tempVec.distance;
                                bestIndex = i;
                            }
                        }
                    }
                }
                if (bestIndex != -1) {
                    angleIdx = bestIndex;
                    break;
                }
            // With no free ball found, case 1 falls through into default on purpose (there is no
            // break), so the cue ball at index 0 becomes the target.
            default:
                angleIdx = 0;
                break;
        }

        Battler angleBall = balls[angleIdx];
        Battler midTop;
        // Both trackers are reset because the ball choice above may have changed them.
        bestDeltaY = Integer.MAX_VALUE;
        midISum = 0;
        int deltaY = Map.pocketCount;
        // Finds the battler closest to the chosen ball
        while (--deltaY >= 0) {
            Battler battler = battlers[deltaY];
            battler.body.pos.lookAt(angleBall.body.pos, probeBody);
            if (probeBody.distance < bestDeltaY) {
                bestDeltaY = probeBody.distance;
                midISum = deltaY;
            }
        }
        midTop = battlers[midISum];
        // Simulate the shot from that battler and aim at its end point
        midTop.body.pos.lookAt(angleBall.body.pos, probeBody);
        probeBody.normalize();
        probeBody.resolve();
        probeBody.advance(1536, true);
        aim.setVelocity(
                probeBody.next.x - aim.pos.x,
                probeBody.next.y - aim.pos.y);
    }

    /**
     * Selects the next aim point: an ideal strike ball if available,
     * otherwise falls back to stepBallAdjust(), then shifts the aim
     */
    public static void stepIdealStrike(Ball[] balls, Body aim, int inaccuracy, Battler[] battlers) {
        // This is set only by a successful tryMove(). It is used once: the aim takes the cue body
        // that tryMove() pointed along the shot, and the cue ball is stopped.
        if (resetBit) {
            resetBit = false;
            aim.copyFrom(balls[0].body);
            balls[0].body.setVelocity(0, 0);
            return;
        }
        resetBit = false;
        if (Board.mode == 1 && !Board.ready) {
            stepBallAdjust(balls, aim, battlers);
            applyAimJitter(aim, inaccuracy);
            return;
        }
        int bestIY = -1;
        int bestBallIdx = -1;
        int bestCost = Integer.MAX_VALUE;
        int i = Board.ballTotal;
        // Finds ideal strike ball among eligible balls via probing
        while (--i >= 1) {
            if (!balls[i].finished && !Board.isBlocked(i)) {
                int candidateIY = -1;
                int bestDeltaY = Integer.MAX_VALUE;
                Ball cue = balls[0];
                int angleBallIY = Geometry.distance(cue.body.pos, balls[i].body.pos);
                int mapIX = Map.pocketCount;
                // Finds the battler whose shot on this ball works best
                while (--mapIX >= 0) {
                    battlers[mapIX].body.pos.lookAt(balls[i].body.pos, probeBody);
                    probeBody.normalize();
                    probeBody.resolve();
                    probeBody.advance(1536, true);
                    // A battler is only probed further if the simulated end point lands closer to
                    // the cue ball than ball i does.
                    if (Geometry.distance(cue.body.pos, probeBody.next) < angleBallIY) {
                        // The probe moves ball i, so its body is saved here and restored right
                        // after findTarget, before the cue probe reuses savedBody.
                        savedBody.copyFrom(balls[i].body);
                        battlers[mapIX].body.pos.lookAt(balls[i].body.pos, balls[i].body);
                        balls[i].body.normalize();
                        balls[i].body.advance(5, false);
                        balls[i].probing = true;
                        Battler midTopBall = Navigator.findTarget(balls[i], 100, battlers);
                        balls[i].body.copyFrom(savedBody);
                        balls[i].probing = false;
                        if (midTopBall != null) {
                            switch (midTopBall.kind) {
                                case 4:
                                case 6:
                                    // A kind-4 or kind-6 battler hit during a probe is left
                                    // stopped and not probing, so the probe leaves no motion
                                    // behind.
                                    midTopBall.body.setVelocity(0, 0);
                                    midTopBall.probing = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (midTopBall != null && midTopBall.kind == 8) {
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
                                        if (balls[i] == cueHit) {
                                            cue.body.normalize();
                                            cue.body.advance(5, false);
                                            cue.probing = true;
                                            Battler nextHit;
                                            if ((nextHit = Navigator.findTarget(cue, 100, battlers)) != null) {
                                                if (nextHit.kind == 8) {
                                                    // This break leaves the outer switch on cueHit.kind,
                                                    // so a follow-up hit on a kind-8 battler drops this
                                                    // battler as a candidate. The cue ball is still
                                                    // restored below.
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
                                            int midIY;
                                            if ((midIY = Geometry.distance(balls[i].body.pos, battlers[mapIX].body.pos)) < bestDeltaY) {
                                                candidateIY = mapIX;
                                                bestDeltaY = midIY;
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
                int bestMidIY = candidateIY;
                int cueDistance;
                int totalCost;
                // The cue distance alone is checked first, so the sum is computed only when it
                // could still win. Cost is cue-to-ball plus battler-to-ball distance, e.g. 300 +
                // 200 = 500. It must be strictly lower to replace the best, so ties keep the
                // higher ball index found first.
                if (candidateIY != -1 && (cueDistance = Geometry.distance(balls[0].body.pos, balls[i].body.pos)) < bestCost
                        && (totalCost = cueDistance + Geometry.distance(battlers[bestMidIY].body.pos, balls[i].body.pos)) < bestCost) {
                    bestCost = totalCost;
                    bestBallIdx = i;
                    bestIY = bestMidIY;
                }
            }
        }
        // A value of -1 means no ball passed the probes, so aiming falls back to stepBallAdjust().
        if (bestIY != -1) {
            battlers[bestIY].body.pos.lookAt(balls[bestBallIdx].body.pos, Navigator.tempVec);
            Navigator.tempVec.normalize();
            Navigator.tempVec.resolve();
            Navigator.tempVec.advance(1536, true);
            aim.setVelocity(Navigator.tempVec.next.x - aim.pos.x, Navigator.tempVec.next.y - aim.pos.y);
            applyAimJitter(aim, inaccuracy);
            return;
        }
        stepBallAdjust(balls, aim, battlers);
        applyAimJitter(aim, inaccuracy);
    }

    /**
     * With inaccuracy 2 each axis gets wave(120) - 60. The * 100 / 100 leaves the integer
     * unchanged. Each axis calls wave separately.
     */
    private static void applyAimJitter(Body aim, int inaccuracy) {
        // Shifts the aim on both axes by an offset derived from the inaccuracy level
        aim.addVelocity((Geometry.wave(inaccuracy * 30 << 1) - inaccuracy * 30) * 100 / 100,
                (Geometry.wave(inaccuracy * 30 << 1) - inaccuracy * 30) * 100 / 100);
    }

    /**
     * Looks for a ball that can be played onto a kind-8 target and that the
     * cue ball then strikes; on success places the cue ball for that shot
     * and returns true
     */
    public static boolean tryMove(Ball[] balls, Battler[] battlers) {
        // A failed search must not leave the previous shot queued for stepIdealStrike().
        resetBit = false;
        for (int i = 1; i < Board.ballTotal; i++) {
            if (!balls[i].finished && !Board.isBlocked(i)) {
                for (int j = 0; j < Map.pocketCount; j++) {
                    savedBody.copyFrom(balls[i].body);
                    battlers[j].body.pos.lookAt(balls[i].body.pos, balls[i].body);
                    balls[i].body.normalize();
                    balls[i].body.advance(5, false);
                    balls[i].probing = true;
                    Battler f1 = Navigator.findTarget(balls[i], 100, battlers);
                    balls[i].body.copyFrom(savedBody);
                    balls[i].probing = false;

                    if (f1 != null) {
                        switch (f1.kind) {
                            case 4:
                            case 6:
                                f1.body.setVelocity(0, 0);
                                f1.probing = false;
                                break;
                            case 8:
                                battlers[j].body.pos.lookAt(balls[i].body.pos, savedBody);
                                savedBody.normalize();
                                savedBody.resolve();
                                savedBody.advance(1536, true);
                                // The cue ball will be placed where the simulated shot from
                                // battler j through ball i ends.
                                savedBody.moveTo(savedBody.next);

                                // The cue ball is brought back so it can be probed from the end
                                // point of the shot on ball i.
                                balls[0].finished = false;
                                balls[0].body.copyFrom(savedBody);
                                balls[0].probing = true;
                                Battler f2 = Navigator.findTarget(balls[0], 1, false, battlers);
                                // After the probe, the cue ball is put back at the end point and
                                // stopped.
                                balls[0].body.moveTo(savedBody.next);
                                balls[0].body.setVelocity(0, 0);
                                balls[0].probing = false;

                                if (f2 != null) {
                                    switch (f2.kind) {
                                        case 4:
                                        case 6:
                                            f2.body.setVelocity(0, 0);
                                            f2.probing = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // The move counts only when the cue ball's first hit from the
                                // placed spot is ball i itself.
                                if (balls[i] == f2) {
                                    // Points the cue body from ball i toward the placed spot;
                                    // stepIdealStrike() copies this into the aim.
                                    balls[i].body.pos.lookAt(savedBody.next, balls[0].body);
                                    resetBit = true;
                                    return true;
                                }
                                // On no match, the search goes on with the next battler. savedBody
                                // is re-saved at the top of the loop.
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }

        // The cue ball is marked removed only when no move is found. On success it stays in play.
        balls[0].finished = true;
        return false;
    }
}
