/*
 * Lets one search driver handle block containers and entity containers through the same calls.
 * Each container keeps its own ContainerSearchState, grants or refuses the single searcher claim,
 * and stores a revealed-item count so a later search can resume. isStillPresent tells the driver
 * when to stop a search whose container is gone, and searchWorldPosition gives the point where its
 * sounds play.
 */
package syvilor.loot.search;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Something a player searches before its items show: a loot container block or a ground loot
 * entity. {@link SearchManager} drives the search through these members.
 *
 * <p>One searcher holds a claim at a time; the claim is not saved. Progress (how many items were
 * revealed) is kept when a search is cancelled, so the next search resumes from there.
 */
public interface SearchableContainer {

    ContainerSearchState getSearchState();

    void setSearchState(ContainerSearchState state);

    /** Whether {@code entity} may start searching now (unclaimed, its own claim, or a dead claimer). */
    boolean isSearchableBy(Entity entity);

    void claimSearcher(Entity entity);

    /** Drops the claim if {@code entity} holds it. */
    void releaseSearcher(Entity entity);

    /** Items revealed by an earlier, cancelled search. */
    int getSavedRevealedCount();

    void saveSearchProgress(int revealedCount);

    void clearSearchProgress();

    /** False once the container is gone (block entity removed, entity dead). */
    boolean isStillPresent();

    /** Where search sounds play. */
    Vec3 searchWorldPosition();
}
