/*
 * Enumerates the distinct screens, such as home, game, settings and completed.
 */
package com.solsazo.shikaku;

enum Screen {
	home,
	packs,
	puzzles,
	game,
	store,
	tutorial,
	settings,
	about,
	completed
}
