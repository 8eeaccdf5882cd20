/*
 * Runs a two-seat mahjong hand on a wall of 136 tiles holding kinds 0 to 33, four copies of each.
 * Kinds divide by 9 into circle, bamboo, character and honor groups, and the honors 27 to 30 and
 * 31 to 33 are told apart. dealRound shuffles the wall and deals 13 tiles to each seat.
 * handleAction applies one move (chow 0, pung 1, kong 2, declare waiting 3, win 4, draw 5, discard
 * 6) and calls advanceTurn once actionStep reaches 2, while chooseDiscard plays a seat through the
 * same moves. evaluateHand fills shared counters, weights and waits that chooseDiscard,
 * settleRound and the item code read, so they always describe the last hand evaluated.
 * performAction spends chips on items that change the deal or later draws, and updateCoords turns
 * the hands and discards into display positions.
 */
import java.util.Random;

public final class MahjongGame {

	/**
	 * Round index: reset sets it to -1 and each new round adds 1, so the first round uses 0.
	 */
	public byte progressCount;

	/**
	 * Hands played in the current round, 0 to 9. A value above 9 makes dealRound start a new
	 * round, and handCount % 2 picks the seat that starts each hand.
	 */
	public byte handCount;

	/**
	 * Seat whose turn it is, 0 or 1. It indexes hands and decides which hand evaluateHand reads.
	 */
	public byte currentSeat;

	/**
	 * After dealRound, entries 0 to 12 are seat 0's deal and 13 to 25 are seat 1's; draws take
	 * entries from 26 upward.
	 */
	private short[] tileWall;

	/**
	 * Set from System.currentTimeMillis when seat 1's turn starts and when chooseDiscard finishes.
	 */
	public long lastActionTime;

	/**
	 * 1 while chooseDiscard is working; advanceTurn clears it when seat 1's turn begins.
	 */
	public byte thinking;

	private GameState[] hands;

	/**
	 * chooseDiscard acts on a waiting or complete hand only once wallPos exceeds this. Example:
	 * progressCount 2 gives 136 - 20 = 116. In round 0 it is 136, which wallPos never passes.
	 */
	private short drawLimit;

	/**
	 * Set to 1 when a hand ends while handCount is still odd, that is after every second hand.
	 */
	public byte shopFlag;

	/**
	 * Item 1 state: 0 unused, 1 armed by performAction, -1 once a draw has been steered to a wait.
	 */
	private byte replaceFlag;

	/**
	 * 1 while item 3 shows seat 1's tiles. Action 3 in performAction, advanceTurn's exhausted-wall
	 * path and settleRound clear it.
	 */
	private byte revealFlag;

	/**
	 * Item 5 state. While it is set, evaluateHand for seat 1 returns -1 once and clears it.
	 */
	private byte ronFlag;

	/**
	 * 0 lays seat 1's hand out face down in updateCoords, 1 face up.
	 */
	public byte phase;

	/**
	 * Index of the last tile taken from tileWall: 25 right after a deal, raised by each draw, and
	 * 0 between hands.
	 */
	public int wallPos;

	/**
	 * Tile most recently discarded; chow, pung, kong on a discard and win on a discard all use it.
	 */
	private short currentTile;

	private byte candidateCount;

	/**
	 * Waits written by evaluateHand. Additions are guarded at candidates.length - 2, and
	 * candidateCount gives the valid entries.
	 */
	private short[] candidates;

	/**
	 * Item index applied at the next deal, -1 for none.
	 */
	private byte dealItem;

	/**
	 * Seat 0's money: reset sets 100000, and settleRound caps a win at 9999999.
	 */
	public int chips;

	public int[] itemPrices;

	/**
	 * Message codes for display; messageCount tells how many leading entries are current.
	 */
	public byte[] messageCodes;

	public byte messageCount;

	/**
	 * Set to 1 when dealRound starts a round. dealRound ends with advanceTurn only while this is
	 * 0.
	 */
	public byte roundStarted;

	public byte discardCount;

	/**
	 * Progress of the current turn: 0 before a draw or claim, 1 after it, and 2 after the discard.
	 * handleAction calls advanceTurn at 2.
	 */
	private byte actionStep;

	/**
	 * Move expected next: 5 for a draw, 6 for a discard.
	 */
	public byte pendingAction;

	/**
	 * Last handleAction move, 0 after a deal and 7 after a win on a draw; updateCoords and
	 * settleRound branch on it.
	 */
	private byte lastAction;

	/**
	 * Multiplier for scoreDelta; dealRound sets it to 0 at each new round.
	 */
	public int stake;

	private byte roundWins;

	/**
	 * Seat 0 has declared waiting, or deal item 0 set it; item 1 requires it.
	 */
	public byte tingFlag;

	/**
	 * Seat 1 has declared waiting, so chooseDiscard tries a win instead of declaring again.
	 */
	public byte opponentTingFlag;

	/**
	 * Scoring pattern codes recorded by settleRound; yakuCount entries are valid.
	 */
	public byte[] yakuList;

	public byte yakuCount;

	/**
	 * Slot positions as x, y pairs: slot s uses entries 2s and 2s + 1. The highest slot used is
	 * 93, so entries up to 187 are read.
	 */
	public short[] tileCoords;

	/**
	 * Draws chooseDiscard has made this hand; the first five ignore any chance to claim.
	 */
	private byte drawCount;

	public int scoreDelta;

	public byte[] itemCounts;

	/**
	 * Seat 0 display data per hand position: row 0 the suit row, rows 1 and 2 the x and y, row 3
	 * the tileCoords slot.
	 */
	public int[][] handCoordsA;

	/**
	 * Same layout for seat 1; while face down, row 0 is 8.
	 */
	public int[][] handCoordsB;

	/**
	 * Same layout for the six discard-row slots.
	 */
	public int[][] discardCoords;

	public byte handSizeA;

	public byte handSizeB;

	/**
	 * Scores by sortedHand position. evaluateHand puts 50 on tiles in a found meld and 10 on a
	 * lone pair; chooseDiscard adds fit bonuses and discards the lowest.
	 */
	private byte[] tileWeights;

	/**
	 * evaluateHand's working copy of the current hand, sorted ascending, though each suit may be
	 * left reversed.
	 */
	private short[] sortedHand;

	private byte honorCount;

	private byte circleCount;

	private byte bambooCount;

	private byte characterCount;

	/**
	 * Suited rank-0 and rank-8 tiles in hand, plus 3 per such triplet meld and 1 per run meld
	 * starting at rank 0 or 6.
	 */
	private byte terminalCount;

	private byte pairCount;

	/**
	 * Non-overlapping equal neighbours in the sorted hand plus those in melds; 7 means seven
	 * pairs.
	 */
	private byte duplicateCount;

	/**
	 * Pairs left over after evaluateHand's meld search.
	 */
	private byte pairTileCount;

	private byte tripletCount;

	private byte sequenceCount;

	private byte circleSequenceCount;

	private byte bambooSequenceCount;

	private byte characterSequenceCount;

	private byte windTripletCount;

	private byte windPairCount;

	private byte finalMeldCount;

	private byte dragonTripletCount;

	private byte dragonPairCount;

	private byte terminalPairCount;

	private byte windCount;

	private byte dragonCount;

	private byte circleEdgeCount;

	private byte bambooEdgeCount;

	private byte characterEdgeCount;

	private byte edgeTripletCount;

	private byte edgeSequenceCount;

	/**
	 * Bamboo ranks 1 to 5 and 7 plus kind 32, one per tile in hand and one per meld.
	 */
	private byte greenCount;

	/**
	 * Computed only with 13 or more characters: ranks 1 to 7 present in hand plus those present in
	 * melds, so at most 14.
	 */
	private byte suitCoverCount;

	/**
	 * Kinds of found triplets, hand ones first; four slots.
	 */
	private short[] tripletTiles;

	/**
	 * The sortedHand tile at which each found run was detected, then the first entry of each run
	 * meld.
	 */
	private short[] sequenceTiles;

	/**
	 * Builds the ordered wall and fixes the item prices; the tileCoords array is kept by
	 * reference.
	 */
	public MahjongGame(short[] tileCoords) {
		this.tileCoords = tileCoords;
		tileWeights = new byte[14];
		sortedHand = new short[14];
		candidates = new short[30];
		tripletTiles = new short[4];
		sequenceTiles = new short[4];
		itemCounts = new byte[9];
		yakuList = new byte[11];
		messageCodes = new byte[8];
		handCoordsA = new int[4][14];
		handCoordsB = new int[4][14];
		discardCoords = new int[4][6];
		tileWall = new short[136];

		// idx >> 2 gives four copies per kind. Example: indices 0 to 3 hold kind 0, and 132 to 135
		// hold kind 33.
		for (int idx = 135; idx >= 0; idx--) {
			tileWall[idx] = (short) (idx >> 2);
		}

		if (hands == null) {
			hands = new GameState[2];
			hands[0] = new GameState();
			hands[1] = new GameState();
		}

		itemPrices = new int[9];
		itemPrices[0] = 10000;
		itemPrices[1] = 8000;
		itemPrices[2] = 5000;
		itemPrices[3] = 3000;
		itemPrices[4] = 2000;
		itemPrices[5] = 2000;
		itemPrices[6] = 20000;
		itemPrices[7] = 20000;
		itemPrices[8] = 10000;
	}

	/**
	 * Starts a new game with 100000 chips, no pending item or flags, then clears the hands and
	 * deals.
	 */
	public final void reset() {
		messageCount = 0;
		handCount = 10;
		chips = 100000;
		dealItem = -1;
		replaceFlag = 0;
		revealFlag = 0;
		phase = 0;
		ronFlag = 0;
		shopFlag = 0;
		progressCount = -1;
		roundWins = 10;
		resetRound();
		dealRound();
		// Set back to 0 after the deal, so the game sits in the between-hands state that
		// performAction's deal-time items require.
		wallPos = 0;
	}

	/**
	 * Buys (action 1) or uses (action 2) the item at index, returning 1 on success and -1
	 * otherwise and setting a message code. A failed use while wallPos is 0 deals the next hand.
	 */
	public final byte performAction(int action, int index) {
		// Action 3 hides seat 1's tiles again after item 3; it has no other effect.
		if (action == 3 && revealFlag > 0) {
			phase = 0;
			revealFlag = 0;
			updateCoords();
		}

		switch (action) {
		case 1:
			// itemPrices and itemCounts share the same index for each item.
			if (chips >= itemPrices[index]) {
				// Example: 100000 chips buying item 6 at 20000 leaves 80000 and one more item 6.
				chips -= itemPrices[index];
				itemCounts[index]++;
				return 1;
			}

			messageCodes[messageCount] = 29;
			messageCount = 1;
			break;
		case 2:
			if (itemCounts[index] > 0) {
				switch (index) {
				case 1:
					// Item 1 arms replaceFlag; it needs a hand in progress (wallPos 25 or more)
					// and seat 0 already waiting.
					if (tingFlag > 0 && wallPos >= 25) {
						messageCount = 1;
						messageCodes[0] = 21;
						replaceFlag = 1;
						itemCounts[index]--;
						return 1;
					}

					messageCount = 1;
					messageCodes[0] = 30;

					if (wallPos == 0) {
						dealRound();
					}
					break;
				case 3:
					// Item 3 turns seat 1's hand face up until revealFlag is cleared.
					if (wallPos >= 25) {
						messageCount = 1;
						messageCodes[0] = 21;
						revealFlag = 1;
						phase = 1;
						updateCoords();
						itemCounts[index]--;
						return 1;
					}

					messageCount = 1;
					messageCodes[0] = 30;

					if (wallPos == 0) {
						dealRound();
					}
					break;
				case 4:
					// Item 4 swaps each tile of both hands with a random undrawn entry, then
					// re-sorts both hands and clears both waiting flags, since the hands have
					// changed.
					if (wallPos >= 25) {
						messageCount = 1;
						messageCodes[0] = 21;

						Random random = new Random();
						for (int idx = 0; idx < hands[0].tileCount; idx++) {
							// The remainder's magnitude is below 136 - wallPos, so pos stays
							// within wallPos to 135.
							int pos = wallPos + Math.abs(random.nextInt() % (136 - wallPos));

							short tmp = tileWall[pos];
							tileWall[pos] = hands[0].tiles[idx];
							hands[0].tiles[idx] = tmp;
						}

						for (int idx = 0; idx < hands[1].tileCount; idx++) {
							int pos = wallPos + Math.abs(random.nextInt() % (136 - wallPos));

							short tmp = tileWall[pos];
							tileWall[pos] = hands[1].tiles[idx];
							hands[1].tiles[idx] = tmp;
						}

						sortTiles(hands[0].tiles, hands[0].tileCount);
						sortTiles(hands[1].tiles, hands[1].tileCount);

						tingFlag = 0;
						opponentTingFlag = 0;
						updateCoords();
						itemCounts[index]--;
						return 1;
					}

					messageCount = 1;
					messageCodes[0] = 30;

					if (wallPos == 0) {
						dealRound();
					}
					break;
				case 5:
					// Item 5 makes seat 1's next hand evaluation fail once.
					if (wallPos >= 25) {
						messageCount = 1;
						messageCodes[0] = 21;
						ronFlag = 1;
						itemCounts[index]--;
						return 1;
					}

					messageCount = 1;
					messageCodes[0] = 30;

					if (wallPos == 0) {
						dealRound();
					}
					break;
				default:
					// Items 0, 2, 6, 7 and 8 work only between hands with no deal item pending,
					// and redeal at once with the item applied.
					if (dealItem < 0 && wallPos == 0) {
						messageCount = 1;
						messageCodes[0] = 21;
						itemCounts[index]--;
						dealItem = (byte) index;
						dealRound();
						return 1;
					}

					messageCount = 1;
					messageCodes[0] = 30;

					if (wallPos == 0) {
						dealRound();
					}
				}
				break;
			}

			// Reached when no unit of the item is held.
			messageCount = 1;
			messageCodes[0] = 30;

			if (wallPos == 0) {
				dealRound();
			}
			break;
		}
		return -1;
	}

	/**
	 * Fills the display arrays from the hands, phase and lastAction. A tile kind gives a suit row
	 * (kind / 9) and an offset from its slot: column kind % 3 times 15 and row rank / 3 times 20
	 * (19 for seat 1 face up and discards). Example: kind 14 gives row 1, x minus 30 and y minus
	 * 20.
	 */
	private void updateCoords() {
		handSizeA = hands[0].tileCount;
		handSizeB = hands[1].tileCount;

		// Seat 0's row is recomputed on its own turn and right after a deal.
		if (currentSeat == 0 || wallPos == 25) {
			for (int idx = 0; idx < handSizeA; idx++) {
				handCoordsA[3][idx] = idx;

				// After a draw or a win on a draw, idx jumps to the last tile, which takes slot
				// 26. Only that entry is recomputed and the loop ends, so other positions keep
				// their earlier values.
				if (lastAction == 5 || lastAction == 7) {
					idx = hands[0].tileCount - 1;
					handCoordsA[3][idx] = 26;
				}

				handCoordsA[0][idx] = hands[0].tiles[idx] / 9;
				handCoordsA[1][idx] = tileCoords[handCoordsA[3][idx] << 1] - hands[0].tiles[idx] % 3 * 15;
				handCoordsA[2][idx] = tileCoords[(handCoordsA[3][idx] << 1) + 1]
						- (hands[0].tiles[idx] - handCoordsA[0][idx] * 9) / 3 * 20;
			}
		}

		for (int idx = 0; idx < handSizeB; idx++) {
			handCoordsB[3][idx] = idx + 13;

			switch (phase) {
			case 0:
				// Face down, a just-drawn tile jumps to slot 93 as seat 0's does to 26, which also
				// ends the loop.
				if (currentSeat > 0 && (lastAction == 5 || lastAction == 7)) {
					idx = hands[1].tileCount - 1;
					handCoordsB[3][idx] = 93;
				}

				handCoordsB[0][idx] = 8;
				handCoordsB[1][idx] = tileCoords[handCoordsB[3][idx] << 1];
				handCoordsB[2][idx] = tileCoords[(handCoordsB[3][idx] << 1) + 1] - 20;
				break;
			case 1:
				if (currentSeat > 0 && (lastAction == 7 || lastAction == 5)) {
					if (idx == handSizeB - 1) {
						handCoordsB[3][idx] = 93;
					}
				}

				// Adding 36 moves the suit row to 4 through 7; kind % 3 is unchanged because 36 is
				// a multiple of 3.
				handCoordsB[0][idx] = (hands[1].tiles[idx] + 36) / 9;
				handCoordsB[1][idx] = tileCoords[handCoordsB[3][idx] << 1] - (hands[1].tiles[idx] + 36) % 3 * 15;
				handCoordsB[2][idx] = tileCoords[(handCoordsB[3][idx] << 1) + 1]
						- (hands[1].tiles[idx] + 36 - handCoordsB[0][idx] * 9) / 3 * 19;
				break;
			}
		}

		// Only a discard adds to the discard row, at the slot numbered by discardCount.
		if (discardCount > 0 && (lastAction == 6)) {
			discardCoords[0][discardCount - 1] = (currentTile + 36) / 9;
			// Discard-row slots map to tileCoords entries 75 to 80, because discardCount is kept in
			// 1..6.
			discardCoords[3][discardCount - 1] = discardCount + 74;

			discardCoords[1][discardCount - 1] = tileCoords[discardCoords[3][discardCount - 1] << 1]
					- (currentTile + 36) % 3 * 15;

			discardCoords[2][discardCount - 1] = tileCoords[(discardCoords[3][discardCount - 1] << 1) + 1]
					- (currentTile + 36 - discardCoords[0][discardCount - 1] * 9) / 3 * 19;
		}
	}

	/**
	 * Clears both hands, the discard row and the waiting flags, and turns seat 1's hand face down
	 * again; it does not deal.
	 */
	public final void resetRound() {
		discardCount = 0;
		tingFlag = 0;
		opponentTingFlag = 0;
		phase = 0;
		hands[0].reset();
		hands[1].reset();
		updateCoords();
	}

	/**
	 * Deals one hand: starts a new round when ten hands are done, shuffles, applies a pending deal
	 * item, copies 13 tiles to each seat and sets wallPos to 25 so the first draw takes entry 26.
	 */
	public final void dealRound() {
		// A round lasts ten hands. reset() sets handCount and roundWins to 10, so the first
		// call always starts round 0.
		if (handCount > 9) {
			// roundWins counts hands won by seat 0, and settleRound increments it. With fewer
			// than six such wins in a round, no new round starts; roundWins is then set back to
			// 10 so the next call proceeds.
			if (roundWins < 6) {
				messageCount = 1;
				messageCodes[0] = 3;
				roundWins = 10;
				return;
			}

			// A new round resets the stake and hand count, and drawLimit shrinks by 10 per round.
			roundStarted = 1;
			progressCount++;
			stake = 0;
			handCount = 0;
			currentSeat = 0;
			roundWins = 0;
			drawLimit = (short) (136 - 10 * progressCount);
			messageCount = 5;
			messageCodes[0] = 1;
			messageCodes[1] = 40;
			messageCodes[2] = 41;
			messageCodes[3] = 20;
			messageCodes[4] = 4;
		}

		lastAction = 0;
		yakuCount = 0;
		drawCount = 0;
		// Even hands start with seat 0, odd hands with seat 1.
		currentSeat = (byte) (handCount % 2);

		Random random = new Random();
		// Swaps each entry with a random one; Math.abs of the remainder keeps pos within 0 to 135.
		for (int idx = 0; idx < tileWall.length; idx++) {
			int pos = Math.abs(random.nextInt() % 136);
			short tmp = tileWall[pos];
			tileWall[pos] = tileWall[idx];
			tileWall[idx] = tmp;
		}

		wallPos = 25;
		// performAction only stores indices 0, 2, 6, 7 and 8 in dealItem. Every case except 0
		// clears it here; case 0 is cleared after the hands are copied.
		switch (dealItem) {
		// Item 0 gives seat 0 a waiting hand: entries 0 and 1 each get two tiles completing a run
		// (a triplet for honors), entries 2 and 3 each get two copies, and entry 4 is left single.
		// Tiles come only from entry 13 on; when none is found, the slot keeps its random tile.
		case 0:
			int tileA, tileB;

			// Example: kind 3 asks for 4 and 5, kind 16 (rank 7) for 17 and 15, and kind 17 (rank
			// 8) for 16 and 15.
			if (tileWall[0] < 27) {
				switch (tileWall[0] % 9) {
				case 7:
					tileA = tileWall[0] + 1;
					tileB = tileWall[0] - 1;
					break;
				case 8:
					tileA = tileWall[0] - 1;
					tileB = tileWall[0] - 2;
					break;
				default:
					tileA = tileWall[0] + 1;
					tileB = tileWall[0] + 2;
				}
			} else {
				tileA = tileWall[0];
				tileB = tileWall[0];
			}

			// Every match is swapped in, so slot 5 ends holding tileA when a copy exists; a tile
			// moved out of slot 5 may match tileB and move on to slot 6.
			for (int pos = 13; pos < 136; pos++) {
				if (tileWall[pos] == tileA) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[5];
					tileWall[5] = swap;
				}

				if (tileWall[pos] == tileB) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[6];
					tileWall[6] = swap;
				}
			}

			int tileC, tileD;

			if (tileWall[1] < 27) {
				switch (tileWall[1] % 9) {
				case 7:
					tileC = tileWall[1] + 1;
					tileD = tileWall[1] - 1;
					break;
				case 8:
					tileC = tileWall[1] - 1;
					tileD = tileWall[1] - 2;
					break;
				default:
					tileC = tileWall[1] + 1;
					tileD = tileWall[1] + 2;
				}
			} else {
				tileC = tileWall[1];
				tileD = tileWall[1];
			}

			for (int pos = 13; pos < 136; pos++) {
				if (tileWall[pos] == tileC) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[7];
					tileWall[7] = swap;
				}

				if (tileWall[pos] == tileD) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[8];
					tileWall[8] = swap;
				}
			}

			short tileE, tileF;
			// Both partners are the kind at entry 2, so seat 0 gets a triplet of it.
			tileE = tileF = tileWall[2];

			for (int pos = 13; pos < 136; pos++) {
				if (tileWall[pos] == tileE) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[9];
					tileWall[9] = swap;
				}

				if (tileWall[pos] == tileF) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[10];
					tileWall[10] = swap;
				}
			}

			short tileG, tileH;
			tileG = tileH = tileWall[3];

			for (int pos = 13; pos < 136; pos++) {
				if (tileWall[pos] == tileG) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[11];
					tileWall[11] = swap;
				}

				if (tileWall[pos] == tileH) {
					short swap = tileWall[pos];
					tileWall[pos] = tileWall[12];
					tileWall[12] = swap;
				}
			}

			break;
		case 2:
			// Item 2 pulls copies of the kinds at entries 0 to 3 into entries 4 to 9, giving seat
			// 0 pairs and triplets.
			for (int idx = 4; idx < 10; idx++) {
				for (int pos = 13; pos < 136; pos++) {
					if (tileWall[pos] == tileWall[0] || tileWall[pos] == tileWall[1] || tileWall[pos] == tileWall[2]
							|| tileWall[pos] == tileWall[3]) {
						short swap = tileWall[pos];
						tileWall[pos] = tileWall[idx];
						tileWall[idx] = swap;
					}
				}
			}

			dealItem = -1;
			break;
		case 6:
			// Item 6 fills entries 1 to 9 with tiles of entry 0's group where any remain from
			// entry 13 on.
			int suit = tileWall[0] / 9;

			for (int idx = 1; idx < 10; idx++) {
				int otherSuit = tileWall[idx] / 9;
				if (otherSuit != suit) {
					for (int pos = 13; pos < 136; pos++) {
						if (tileWall[pos] / 9 == suit) {
							short swap = tileWall[pos];
							tileWall[pos] = tileWall[idx];
							tileWall[idx] = swap;
						}
					}
				}
			}

			dealItem = -1;
			break;
		case 7:
			// Item 7 fills entries 0 to 9 with kinds 27 to 30.
			for (int idx = 0; idx < 10; idx++) {
				if (tileWall[idx] < 27 || tileWall[idx] > 30) {
					for (int pos = 13; pos < 136; pos++) {
						if (tileWall[pos] >= 27 && tileWall[pos] <= 30) {
							short swap = tileWall[pos];
							tileWall[pos] = tileWall[idx];
							tileWall[idx] = swap;
						}
					}
				}
			}

			dealItem = -1;
			break;
		case 8:
			// Item 8 fills entries 0 to 7 with kinds above 30.
			for (int idx = 0; idx < 8; idx++) {
				if (tileWall[idx] <= 30) {
					for (int pos = 13; pos < 136; pos++) {
						if (tileWall[pos] > 30) {
							short swap = tileWall[pos];
							tileWall[pos] = tileWall[idx];
							tileWall[idx] = swap;
						}
					}
				}
			}

			dealItem = -1;
		}

		System.arraycopy(tileWall, 0, hands[0].tiles, 0, 13);
		System.arraycopy(tileWall, 13, hands[1].tiles, 0, 13);

		// Item 0 also sets tingFlag and runs evaluateHand for currentSeat, refreshing the shared
		// counters and candidates.
		if (dealItem == 0) {
			evaluateHand();
			tingFlag = 1;
			dealItem = -1;
		}

		sortTiles(hands[0].tiles, hands[0].tileCount);
		sortTiles(hands[1].tiles, hands[1].tileCount);

		// advanceTurn flips currentSeat and expects a draw.
		if (roundStarted == 0) {
			advanceTurn();
		}

		updateCoords();
	}

	/**
	 * Plays one step of currentSeat's turn from actionStep. At step 0 it claims the last discard
	 * if that tile is one of the hand's waits, or else draws; at step 1 it may declare waiting or
	 * try a win, then discards the lowest-weighted tile.
	 */
	public final void chooseDiscard() {
		thinking = 1;

		int bestIdx;

		switch (actionStep) {
		case 0:
			// The first five draws of a hand skip any claim.
			if (drawCount < 5) {
				drawCount++;
				handleAction((byte) 5, tileWall[wallPos]);

				// 7 means the draw won the hand, and the method returns before its closing lines.
				if (lastAction == 7) {
					return;
				}
				break;
			}

			// candidates must hold this seat's waits, not those of the hand evaluated last. ronFlag
			// is kept for the check at the draw.
			byte ron = ronFlag;
			ronFlag = 0;
			evaluateHand();
			ronFlag = ron;

			// A matching wait tries a chow, then a pung; success sets actionStep to 1, and both
			// moves then refuse further attempts.
			for (int idx = 0; idx < candidateCount; idx++) {
				if (candidates[idx] == currentTile) {
					handleAction((byte) 0, (short) 0);

					if (actionStep == 0) {
						handleAction((byte) 1, (short) 0);
					}
				}
			}

			// No claim was made, so the seat draws.
			if (actionStep == 0) {
				drawCount++;
				handleAction((byte) 5, tileWall[wallPos]);

				if (lastAction == 7) {
					return;
				}
			}
			break;
		case 1:
			// Past drawLimit, a waiting hand first declares, and on later turns tries the win with
			// the tile already drawn.
			if (evaluateHand() > 0 && wallPos > drawLimit) {
				switch (opponentTingFlag) {
				case 0:
					handleAction((byte) 3, (short) -1);
					break;
				default:
					handleAction((byte) 4, (short) -1);
				}
			}

			// The weights from evaluateHand index sortedHand, so the hand takes its order for the
			// weighting and the discard below.
			System.arraycopy(sortedHand, 0, hands[currentSeat].tiles, 0, hands[currentSeat].tileCount);

			// Bonuses for same-group tiles: equal kinds +3 each with at most one duplicate pair,
			// else +2; neighbours +4, or +1 when the lower rank is 0 or 7; one apart +3 with more
			// than one duplicate pair, else +2. Honors get no neighbour bonus, and with 8 or more
			// honors each honor gets +30. Example: kinds 1 and 2 get +4 each, kinds 0 and 1 get
			// +1.
			for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
				if (honorCount >= 8 && hands[currentSeat].tiles[idx] >= 27) {
					tileWeights[idx] += 30;
				}

				for (int idx2 = idx + 1; idx2 < hands[currentSeat].tileCount; idx2++) {
					if (hands[currentSeat].tiles[idx] / 9 == hands[currentSeat].tiles[idx2] / 9) {
						switch (hands[currentSeat].tiles[idx2] - hands[currentSeat].tiles[idx]) {
						case 0:
							if (tileWeights[idx] == 0) {
								pairCount++;
							}

							if (duplicateCount <= 1) {
								tileWeights[idx] += 3;
								tileWeights[idx2] += 3;
								continue;
							}
							break;
						case 1:
							if (hands[currentSeat].tiles[idx] < 27) {
								if (tileWeights[idx] == 0) {
									pairCount++;
								}

								if (hands[currentSeat].tiles[idx] % 9 != 0 && hands[currentSeat].tiles[idx] % 9 != 7) {
									tileWeights[idx] += 4;
									tileWeights[idx2] += 4;
									continue;
								}

								tileWeights[idx]++;
								tileWeights[idx2]++;
							}
							continue;
						case 2:
							if (hands[currentSeat].tiles[idx] < 27) {
								if (tileWeights[idx] == 0) {
									pairCount++;
								}

								if (duplicateCount > 1) {
									tileWeights[idx] += 3;
									tileWeights[idx2] += 3;
									continue;
								}
								break;
							}
							continue;
						default:
							continue;
						}

						tileWeights[idx] += 2;
						tileWeights[idx2] += 2;
					}
				}
			}

			// Discard the tile that fits least with the rest of the hand
			bestIdx = 0;

			// The strict comparison keeps the first of equal lowest weights.
			for (byte scan = 0; scan < hands[currentSeat].tileCount; scan++) {
				if (tileWeights[scan] < tileWeights[bestIdx]) {
					bestIdx = scan;
				}
			}

			handleAction((byte) 6, (short) bestIdx);
		}

		lastActionTime = System.currentTimeMillis();
		thinking = 0;
	}

	/**
	 * Ends the hand with no winner when the wall is used up; otherwise hands the turn to the other
	 * seat at step 0 with a draw expected.
	 */
	private void advanceTurn() {
		// Reaching slot 134, or passing it with a replacement draw, ends the hand with no winner.
		// wallPos 0 marks the gap between hands, and phase 1 makes updateCoords show seat 1's real
		// tiles.
		if (wallPos >= 134) {
			wallPos = 0;
			phase = 1;
			updateCoords();
			revealFlag = 0;
			messageCount = 1;
			messageCodes[0] = 12;

			// An odd handCount before the increment means a second hand just ended, which opens
			// the shop.
			if (handCount % 2 > 0) {
				shopFlag = 1;
			}

			handCount++;
			return;
		}

		currentSeat = (currentSeat > 0) ? (byte) 0 : (byte) 1;
		actionStep = 0;
		pendingAction = 5;

		if (currentSeat > 0) {
			thinking = 0;
			lastActionTime = System.currentTimeMillis();
		}
	}

	// Returns 2 for a complete hand, 1 when the hand is waiting (candidates holds the waits), -1 otherwise
	private byte evaluateHand() {
		// Every call clears the shared counters, weights and waits first, so callers read only
		// this call's results.
		windCount = 0;
		dragonCount = 0;
		circleCount = 0;
		bambooCount = 0;
		honorCount = 0;
		characterCount = 0;
		terminalCount = 0;
		bambooEdgeCount = 0;
		characterEdgeCount = 0;
		tripletCount = 0;
		sequenceCount = 0;
		circleSequenceCount = 0;
		bambooSequenceCount = 0;
		characterSequenceCount = 0;
		edgeTripletCount = 0;
		edgeSequenceCount = 0;
		finalMeldCount = 0;
		duplicateCount = 0;
		pairTileCount = 0;
		terminalPairCount = 0;
		dragonPairCount = 0;
		dragonTripletCount = 0;
		windPairCount = 0;
		windTripletCount = 0;
		greenCount = 0;
		suitCoverCount = 0;
		circleEdgeCount = 0;
		candidateCount = 0;

		for (int idx = 0; idx < tileWeights.length; idx++) {
			tileWeights[idx] = 0;
		}

		for (int idx = 0; idx < 4; idx++) {
			tripletTiles[idx] = 0;
			sequenceTiles[idx] = 0;
		}

		// Item 5 is used up on seat 1's next evaluation, which then reports no wait.
		if (ronFlag > 0 && currentSeat > 0) {
			ronFlag = 0;
			return -1;
		}

		System.arraycopy(hands[currentSeat].tiles, 0, sortedHand, 0, hands[currentSeat].tileCount);
		sortTiles(sortedHand, hands[currentSeat].tileCount);

		for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
			switch (sortedHand[idx] / 9) {
			case 0:
				circleCount++;
				break;
			case 1:
				bambooCount++;

				if (sortedHand[idx] % 9 > 0 && sortedHand[idx] % 9 < 8 && sortedHand[idx] % 9 != 6) {
					greenCount++;
				}
				break;
			case 2:
				characterCount++;
				break;
			case 3:
				honorCount++;

				if (sortedHand[idx] > 30) {
					dragonCount++;

					if (sortedHand[idx] == 32) {
						greenCount++;
					}
				} else {
					windCount++;
				}
				break;
			}
		}

		// Counts pairs two tiles at a time. Example: 3, 3, 3, 5, 5 gives 2 (the first two 3s, then
		// the 5s); the third 3 stays single.
		for (int idx = 0; idx < hands[currentSeat].tileCount - 1; idx++) {
			if (sortedHand[idx] == sortedHand[idx + 1]) {
				duplicateCount++;
				idx++;
			}
		}

		// Melds add their own pairs: a triplet meld (x, x, x, -1) adds 1 and a kong adds 2.
		for (int idx = 0; idx < hands[currentSeat].meldTileCount - 1; idx++) {
			if (hands[currentSeat].melds[idx] == hands[currentSeat].melds[idx + 1]) {
				duplicateCount++;
				idx++;
			}
		}

		// For each suited group of five or more tiles, scores a meld search in ascending and in
		// reversed order and keeps the higher; a tie keeps ascending order. The main search below
		// follows the kept order.
		for (int idx = 0; idx < 3; idx++) {
			int start, end;

			start = end = 0;

			switch (idx) {
			case 0:
				start = 0;
				end = circleCount;
				break;
			case 1:
				start = circleCount;
				end = start + bambooCount;
				break;
			case 2:
				start = circleCount + bambooCount;
				end = start + characterCount;
				break;
			}

			if (end - start >= 5) {
				byte prevScore, curScore;
				prevScore = curScore = 0;

				for (int pass = 0; pass < 2; pass++) {
					for (int k = start; k < end; k++) {
						tileWeights[k] = 0;
					}

					if (pass > 0) {
						int half = end - start >> 1;

						for (int k = 0; k < half; k++) {
							short swap = sortedHand[start + k];
							sortedHand[start + k] = sortedHand[end - 1 - k];
							sortedHand[end - 1 - k] = swap;
						}

						prevScore = curScore;
					}

					// Scoring: a first equal tile +1, a triplet +2 more, a run +2, and -1 at each
					// two-apart tile while a pair start is pending. Each triplet in the second
					// pass also lowers the first pass's score by 1.
					curScore = 0;

					for (int aIdx = start; aIdx < end; aIdx++) {
						int first, second;

						first = second = -1;

						for (int bIdx = aIdx + 1; bIdx < end; bIdx++) {
							if (tileWeights[bIdx] == 0) {

								int diff;

								if ((diff = sortedHand[bIdx] - sortedHand[aIdx]) < 0) {
									diff = 0 - diff;
								}

								switch (diff) {
								case 0:
									if (first < 0) {
										first = bIdx;
										curScore++;
										break;
									}

									prevScore--;
									tileWeights[aIdx] = 50;
									tileWeights[first] = 50;
									tileWeights[bIdx] = 50;
									first = -1;
									curScore += 2;
									break;
								case 1:
									if (second < 0) {
										second = bIdx;
									}
									break;
								case 2:
									if (second >= 0) {
										tileWeights[aIdx] = 50;
										tileWeights[second] = 50;
										tileWeights[bIdx] = 50;
										second = -1;
										curScore += 2;
									}

									if (first > 0) {
										curScore--;
									}
									break;
								}
							}
						}
					}
				}

				if (curScore <= prevScore) {
					int half = end - start >> 1;

					for (int k = 0; k < half; k++) {
						short swap = sortedHand[start + k];
						sortedHand[start + k] = sortedHand[end - 1 - k];
						sortedHand[end - 1 - k] = swap;
					}
				}
			}
		}

		// Cleared again so the main search starts with nothing marked.
		for (int idx = 0; idx < tileWeights.length; idx++) {
			tileWeights[idx] = 0;
		}

		// Greedy search in sortedHand order: an unused tile joins later unused tiles of its group
		// into a triplet or run, all marked 50 and recorded. Differences are absolute because a
		// group may be reversed.
		for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
			int first = -1;
			int second = -1;
			int isEdgeTriplet = 0;
			int isEdgeSequence = 0;

			byte suit;
			// Suited ranks 0 and 8 are terminals; runs starting at rank 0 or 6 contain one.
			if ((suit = (byte) (sortedHand[idx] / 9)) < 3
					&& (sortedHand[idx] % 9 == 0 || sortedHand[idx] % 9 == 8)) {
				isEdgeTriplet = 1;
				terminalCount++;

				switch (suit) {
				case 0:
					circleEdgeCount++;
					break;
				case 1:
					bambooEdgeCount++;
					break;
				case 2:
					characterEdgeCount++;
					break;
				}
			}

			if (suit < 3 && (sortedHand[idx] % 9 == 0 || sortedHand[idx] % 9 == 6)) {
				isEdgeSequence = 1;
			}

			for (int idx2 = idx + 1; idx2 < hands[currentSeat].tileCount; idx2++) {
				if (tileWeights[idx] <= 0 && suit == (byte) (sortedHand[idx2] / 9)) {
					int diff;

					if ((diff = sortedHand[idx2] - sortedHand[idx]) < 0) {
						diff = 0 - diff;
					}

					switch (diff) {
					case 0:
						if (first < 0) {
							if (tileWeights[idx2] == 0) {
								first = idx2;
							}
							break;
						}

						tileWeights[idx] = 50;
						tileWeights[first] = 50;
						tileWeights[idx2] = 50;
						first = -1;

						tripletTiles[tripletCount] = sortedHand[idx];
						tripletCount++;

						if (suit == 3) {
							if (sortedHand[idx] > 30) {
								dragonTripletCount++;
							} else {
								windTripletCount++;
							}
						}

						if (isEdgeTriplet > 0) {
							edgeTripletCount++;
						}
						break;
					case 1:
						if (sortedHand[idx] < 27 && second < 0 && tileWeights[idx2] == 0) {
							second = idx2;

							if (candidateCount < candidates.length - 2) {
								// Two adjacent ranks add the tile above them as a wait, or the
								// tile below them at the top of a suit. Example: kinds 3 and 4
								// add 5, and kinds 7 and 8 add 6. The wait is withdrawn when the
								// run is completed.
								int low = Math.min(sortedHand[idx], sortedHand[idx2]);
								candidates[candidateCount] = (short) (low % 9 == 7 ? low - 1 : low + 2);
								candidateCount++;
							}
						}
						break;
					case 2:
						if (suit < 3 && tileWeights[idx2] == 0 && second >= 0) {

							tileWeights[idx] = 50;
							tileWeights[second] = 50;
							tileWeights[idx2] = 50;
							second = -1;

							sequenceTiles[sequenceCount] = sortedHand[idx];
							sequenceCount++;

							if (isEdgeSequence > 0) {
								edgeSequenceCount++;
							}

							switch (suit) {
							case 0:
								circleSequenceCount++;
								break;
							case 1:
								bambooSequenceCount++;
								break;
							case 2:
								characterSequenceCount++;
								break;
							}

							candidateCount--;
						}
						break;
					}
				}
			}
		}

		// Taken before the melds are added below, so it counts triplets formed from hand tiles
		// only.
		finalMeldCount = tripletCount;

		// Leftover equal neighbours are pairs, and each pair's kind is offered as a wait that
		// would make it a triplet.
		for (int idx = 0; idx < hands[currentSeat].tileCount - 1; idx++) {
			if (tileWeights[idx] == 0 && tileWeights[idx + 1] == 0 && sortedHand[idx] == sortedHand[idx + 1]) {
				pairTileCount++;

				if (sortedHand[idx] >= 27 && sortedHand[idx] <= 30) {
					windPairCount++;
				} else if (sortedHand[idx] > 30) {
					dragonPairCount++;
				} else if (sortedHand[idx] % 9 == 0 || sortedHand[idx] % 9 == 8) {
					terminalPairCount++;
				}

				idx++;

				if (candidateCount < candidates.length - 2) {
					candidates[candidateCount] = sortedHand[idx];
					candidateCount++;
				}
			}
		}

		// A single pair is kept as the hand's pair: its wait, the last one added, is withdrawn,
		// and its tiles get weight 10 so chooseDiscard favours keeping them.
		if (pairTileCount == 1) {
			candidateCount--;

			for (int idx = 0; idx < hands[currentSeat].tileCount - 1; idx++) {
				if (tileWeights[idx] == 0 && tileWeights[idx + 1] == 0 && sortedHand[idx] == sortedHand[idx + 1]) {

					tileWeights[idx] = 10;
					tileWeights[idx + 1] = 10;
					break;
				}
			}
		}

		// Leftover suited tiles two apart add the middle kind as a wait. Example: kinds 2 and 4
		// add 3, in either order.
		for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
			if (tileWeights[idx] <= 0) {
				for (int idx2 = idx + 1; idx2 < hands[currentSeat].tileCount; idx2++) {
					if (tileWeights[idx2] <= 0 && sortedHand[idx] < 27 && sortedHand[idx] / 9 == sortedHand[idx2] / 9) {
						int diff;

						if ((diff = sortedHand[idx2] - sortedHand[idx]) < 0) {
							diff = 0 - diff;
						}

						if (diff == 2 && candidateCount < candidates.length - 2) {
							candidates[candidateCount] = (sortedHand[idx2] - sortedHand[idx] < 0) ? (short) (sortedHand[idx2] + 1)
									: (short) (sortedHand[idx] + 1);
							candidateCount++;
						}
					}
				}
			}
		}

		// Melds are stored in groups of four entries
		for (int idx = 0; idx < hands[currentSeat].meldTileCount >> 2; idx++) {
			// Each meld adds 3 to its group count even as a kong. Its first entry decides the
			// group, edge and green tests; entries 0 and 1 equal mean a triplet or kong, one apart
			// a run.
			byte suit = (byte) (hands[currentSeat].melds[idx << 2] / 9);

			int edgeA, edgeB;
			edgeA = edgeB = 0;

			switch (suit) {
			case 0:
				circleCount += 3;
				break;
			case 1:
				bambooCount += 3;

				if (hands[currentSeat].melds[idx << 2] % 9 > 0 && hands[currentSeat].melds[idx << 2] % 9 < 8
						&& hands[currentSeat].melds[idx << 2] % 9 != 6) {
					greenCount++;
				}
				break;
			case 2:
				characterCount += 3;
				break;
			case 3:
				honorCount += 3;

				if (hands[currentSeat].melds[idx << 2] > 30) {
					dragonCount += 3;

					if (hands[currentSeat].melds[idx << 2] == 32) {
						greenCount++;
					}
				} else {
					windCount += 3;
				}
				break;
			}

			if (suit < 3 && (hands[currentSeat].melds[idx << 2] % 9 == 8 || hands[currentSeat].melds[idx << 2] % 9 == 0)) {

				edgeA = 1;
			}

			if (suit < 3 && (hands[currentSeat].melds[idx << 2] % 9 == 6 || hands[currentSeat].melds[idx << 2] % 9 == 0)) {

				edgeB = 1;
			}

			switch (hands[currentSeat].melds[(idx << 2) + 1] - hands[currentSeat].melds[idx << 2]) {
			case 0:
				tripletTiles[tripletCount] = hands[currentSeat].melds[idx << 2];
				tripletCount++;

				if (suit == 3) {
					if (hands[currentSeat].melds[idx << 2] > 30) {
						dragonTripletCount++;
					} else {
						windTripletCount++;
					}
				}

				if (edgeA > 0) {
					edgeTripletCount++;
					terminalCount += 3;

					switch (suit) {
					case 0:
						circleEdgeCount += 3;
						break;
					case 1:
						bambooEdgeCount += 3;
						break;
					case 2:
						characterEdgeCount += 3;
						break;
					}
				}
				break;
			case 1:
				sequenceTiles[sequenceCount] = hands[currentSeat].melds[idx << 2];
				sequenceCount++;

				if (edgeB > 0) {
					edgeSequenceCount++;
					terminalCount++;

					switch (suit) {
					case 0:
						circleEdgeCount++;
						break;
					case 1:
						bambooEdgeCount++;
						break;
					case 2:
						characterEdgeCount++;
						break;
					}
				}
				break;
			}
		}

		// Counts ranks 1 to 7 found in hand and, separately, in melds. Example: a hand holding
		// ranks 1 to 6 with no melds gives 6.
		if (characterCount >= 13) {
			for (int idx = 1; idx < 8; idx++) {
				for (int idx2 = 0; idx2 < hands[currentSeat].tileCount; idx2++) {
					if (hands[currentSeat].tiles[idx2] % 9 == idx) {
						suitCoverCount++;
						break;
					}
				}

				for (int idx2 = 0; idx2 < hands[currentSeat].meldTileCount; idx2++) {
					if (hands[currentSeat].melds[idx2] % 9 == idx) {
						suitCoverCount++;
						break;
					}
				}
			}
		}

		// Complete: four groups and a pair, seven pairs, or one of two patterns built on the
		// terminal, honor and character counts.
		if ((tripletCount + sequenceCount == 4 && pairTileCount == 1)
				|| duplicateCount == 7
				|| (terminalCount >= 7 && circleEdgeCount > 0 && bambooEdgeCount > 0 && characterEdgeCount > 0
						&& honorCount >= 7)
				|| (suitCoverCount == 7 && characterEdgeCount >= 6 && characterCount == 14)) {
			return 2;
		}

		// Four groups and no pair: the one unmarked tile is the single wait.
		if (tripletCount + sequenceCount == 4) {
			for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
				if (tileWeights[idx] == 0) {
					candidateCount = 1;
					candidates[0] = sortedHand[idx];
					break;
				}
			}
			return 1;
		}

		// Three groups with two pairs wait on either pair; with one pair, exactly one other wait
		// must have been found.
		if (tripletCount + sequenceCount == 3
				&& (pairTileCount == 2 || (pairTileCount == 1 && candidateCount == 1))) {
			return 1;
		}

		if (duplicateCount == 6) {
			int found = 0;

			// The sorted hand is stepped through two tiles at a time. The first position whose two
			// tiles differ holds the lone tile, or the last tile when all steps match.
			for (int idx = 0; idx < hands[currentSeat].tileCount - 1; idx++, idx++) {
				if (sortedHand[idx] != sortedHand[idx + 1]) {
					found = 1;
					candidateCount = 1;
					candidates[0] = sortedHand[idx];
					break;
				}
			}

			if (found == 0) {
				candidateCount = 1;
				candidates[0] = sortedHand[hands[currentSeat].tileCount - 1];
			}

			return 1;
		}

		// These patterns wait on any kind in the hand, so the first 13 tiles are copied as
		// candidates.
		if ((terminalCount == 7 && honorCount == 6) || (terminalCount == 6 && honorCount == 7 && circleEdgeCount > 0
				&& bambooEdgeCount > 0 && characterEdgeCount > 0)) {

			System.arraycopy(hands[currentSeat].tiles, 0, candidates, 0, 13);
			candidateCount = 13;
			return 1;
		}

		// Near-complete character pattern: every character kind 18 to 26 is a candidate.
		if (suitCoverCount >= 6 && characterEdgeCount >= 5 && characterCount >= 13) {
			candidateCount = 9;

			for (short tile = 18; tile < 27; ++tile) {
				candidates[tile - 18] = tile;
			}

			return 1;
		}

		return -1;
	}

	/**
	 * Sorts the first count entries ascending in place by swapping out-of-order pairs, O(count
	 * squared); a count of 0 does nothing.
	 */
	private static void sortTiles(short[] tiles, byte count) {
		for (int outer = 0; outer < count; outer++) {
			for (int inner = outer + 1; inner < count; inner++) {
				if (tiles[outer] > tiles[inner]) {
					short swap = tiles[outer];
					tiles[outer] = tiles[inner];
					tiles[inner] = swap;
				}
			}
		}
	}

	/**
	 * Scores the current seat's win: turns both hands face up, records pattern codes tier by tier,
	 * then moves scoreDelta into or out of chips. It reads the counters left by the evaluateHand
	 * call that found the win.
	 */
	private void settleRound() {
		yakuCount = 0;
		scoreDelta = 0;
		int tier = 13;
		byte remaining = 13;
		int extra = 0;
		phase = 1;
		updateCoords();
		revealFlag = 0;
		if (currentSeat == 0) {
			roundWins++;
		}

		// Yaku are checked in tiers worth 13, 8, 4, 2 and 1 until the budget of 13 is spent
		while (tier > 0) {
			// A spent budget sets tier to -1, so the switch matches nothing and the loop ends.
			if (remaining <= 0) {
				tier = -1;
			}

			switch (tier) {
			case 13:
				int step = tier;
				tier = 8;

				// Tiers 13 and 8 record at most one code each, since their checks form an else-if
				// chain. wallPos 26 is the first draw after the deal, so a difference of 1 means
				// the win came on that draw.
				if (wallPos - 25 == 1) {
					yakuList[yakuCount] = 1;
					yakuCount++;
					remaining -= step;
				} else if (hands[0].meldTileCount == 0 && hands[1].meldTileCount == 0 && wallPos - 25 <= 8) {
					yakuList[yakuCount] = 2;
					yakuCount++;
					remaining -= step;
				} else if (duplicateCount == 7 && circleCount == 14 && terminalCount == 0) {
					yakuList[yakuCount] = 3;
					yakuCount++;
					remaining -= step;
				} else if (terminalCount == 14) {
					yakuList[yakuCount] = 4;
					yakuCount++;
					remaining -= step;
				} else if (characterCount == 14 && suitCoverCount == 7 && characterEdgeCount >= 6) {
					yakuList[yakuCount] = 5;
					yakuCount++;
					remaining -= step;
				} else if (greenCount == 14) {
					yakuList[yakuCount] = 6;
					yakuCount++;
					remaining -= step;
				} else if (windTripletCount == 4) {
					yakuList[yakuCount] = 7;
					yakuCount++;
					remaining -= step;
				} else if (honorCount >= 7 && terminalCount >= 7 && circleEdgeCount > 0 && bambooEdgeCount > 0
						&& characterEdgeCount > 0) {
					yakuList[yakuCount] = 8;
					yakuCount++;
					remaining -= step;
				} else if (honorCount == 14) {
					yakuList[yakuCount] = 9;
					yakuCount++;
					remaining -= step;
				} else if (finalMeldCount == 4) {
					yakuList[yakuCount] = 10;
					yakuCount++;
					remaining -= step;
				} else if (windTripletCount == 3 && windPairCount == 1) {
					yakuList[yakuCount] = 11;
					yakuCount++;
					remaining -= step;
				} else if (dragonTripletCount == 3) {
					yakuList[yakuCount] = 12;
					yakuCount++;
					remaining -= step;
				}
				break;
			case 8:
				step = tier;
				tier = 4;

				if (circleCount == 14 || bambooCount == 14 || characterCount == 14) {
					yakuList[yakuCount] = 13;
					yakuCount++;
					remaining -= step;
				} else if (terminalCount + honorCount == 14) {
					yakuList[yakuCount] = 14;
					yakuCount++;
					remaining -= step;
				}
				break;
			case 4:
				step = tier;
				tier = 2;

				// From this tier on several codes can be recorded; once remaining falls below the
				// tier value, the break skips the rest of the tier.
				if (edgeTripletCount + edgeSequenceCount == 4 && terminalPairCount > 0) {
					yakuList[yakuCount] = 15;
					yakuCount++;

					if ((remaining -= step) < 4) {
						break;
					}
				}

				if (circleCount + honorCount == 14 || bambooCount + honorCount == 14 || characterCount + honorCount == 14) {
					yakuList[yakuCount] = 16;
					yakuCount++;

					if ((remaining -= step) < 4) {
						break;
					}
				}

				if (dragonTripletCount == 2 && dragonPairCount == 1) {
					yakuList[yakuCount] = 17;
					yakuCount++;

					if ((remaining -= step) < 4) {
						break;
					}
				}

				if (tripletCount == 4) {
					yakuList[yakuCount] = 18;
					yakuCount++;
					remaining -= step;
				}
				break;
			case 2:
				step = tier;
				tier = 1;

				// Compares the first triplet's rank with the later ones; on the second pass, two
				// matches record code 19. A break inside this loop leaves only the loop.
				if (tripletCount >= 3) {
					byte count = 0;

					for (int idx = 0; idx < 2; idx++) {
						if (count == 2) {
							yakuList[yakuCount] = 19;
							yakuCount++;

							if ((remaining -= step) < 2) {
								break;
							}
						} else if (tripletTiles[idx] < 27) {
							count = 0;

							for (int idx2 = idx + 1; idx2 < tripletCount; idx2++) {
								if (tripletTiles[idx] % 9 == tripletTiles[idx2] % 9) {
									count++;
								}
							}
						}
					}

				}

				// 16 meld entries mean four melds.
				if (hands[currentSeat].meldTileCount == 16) {
					yakuList[yakuCount] = 20;
					yakuCount++;

					if ((remaining -= step) < 2) {
						break;
					}
				}

				// Counts repeated run entries; setting idx2 to sequenceCount ends the inner loop
				// at the first repeat.
				if (sequenceCount == 4) {
					byte count = 0;

					for (int idx = 0; idx < sequenceCount; idx++) {
						for (int idx2 = idx + 1; idx2 < sequenceCount; idx2++) {
							if (sequenceTiles[idx] == sequenceTiles[idx2]) {
								count++;
								idx2 = sequenceCount;
							}
						}
					}

					if (count >= 2) {
						yakuList[yakuCount] = 21;
						yakuCount++;

						if ((remaining -= step) < 2) {
							break;
						}
					}
				}

				// Every group holds a terminal or honor, there is a terminal or honor pair, and at
				// least one honor is held.
				if (edgeTripletCount + edgeSequenceCount + windTripletCount + dragonTripletCount == 4
						&& windPairCount + dragonPairCount + terminalPairCount > 0 && honorCount > 0) {
					yakuList[yakuCount] = 22;
					yakuCount++;

					if ((remaining -= step) < 2) {
						break;
					}
				}

				if (duplicateCount == 7) {
					yakuList[yakuCount] = 23;
					yakuCount++;

					if ((remaining -= step) < 2) {
						break;
					}
				}

				if (finalMeldCount == 3) {
					yakuList[yakuCount] = 24;
					yakuCount++;

					if ((remaining -= step) < 2) {
						break;
					}
				}

				// For groups 0 and 1, runs recorded at ranks 0, 3 and 6 all present record code
				// 25. The counts start at -1, so 0 means one was found.
				if (circleSequenceCount >= 3 || bambooSequenceCount >= 3 || characterSequenceCount >= 3) {

					for (int idx = 0; idx < 2; idx++) {
						byte zeroCount = -1;

						byte threeCount = -1;

						byte sixCount = -1;

						for (int idx2 = 0; idx2 < sequenceCount; idx2++) {
							if (sequenceTiles[idx2] / 9 == idx) {
								switch (sequenceTiles[idx2] % 9) {
								case 0:
									zeroCount++;
									break;
								case 3:
									threeCount++;
									break;
								case 6:
									sixCount++;
									break;
								}
							}
						}

						if (zeroCount >= 0 && threeCount >= 0 && sixCount >= 0) {
							yakuList[yakuCount] = 25;
							yakuCount++;
							remaining -= step;
							break;
						}
					}
				}

				if (sequenceCount == 4) {
					yakuList[yakuCount] = 26;
					yakuCount++;

					if ((remaining -= step) < 2) {
						break;
					}
				}
				break;
			case 1:
				step = tier;
				tier = -1;

				// Like code 19, but across groups: two later runs of the first run's rank in other
				// groups record code 27.
				if (circleSequenceCount > 0 && bambooSequenceCount > 0 && characterSequenceCount > 0) {
					byte count = 0;

					for (int idx = 0; idx < 2; idx++) {
						if (count >= 2) {
							yakuList[yakuCount] = 27;
							yakuCount++;

							if ((remaining -= step) < 2) {
								break;
							}
						} else if (sequenceTiles[idx] < 27) {
							count = 0;

							for (int idx2 = idx + 1; idx2 < sequenceCount; idx2++) {
								if (sequenceTiles[idx] % 9 == sequenceTiles[idx2] % 9
										&& sequenceTiles[idx] / 9 != sequenceTiles[idx2] / 9) {

									count++;
								}
							}
						}
					}

				}

				// Exactly one duplicated run entry records 28; break here leaves only the inner
				// loop.
				if (sequenceCount == 4) {
					byte count = 0;

					for (int idx = 0; idx < sequenceCount; idx++) {
						for (int idx2 = idx + 1; idx2 < sequenceCount; idx2++) {
							if (sequenceTiles[idx] == sequenceTiles[idx2]) {
								count++;

								break;
							}
						}

					}

					if (count == 1) {
						yakuList[yakuCount] = 28;
						yakuCount++;

						// continue goes back to the while test; tier is already -1, so scoring
						// ends.
						if ((remaining -= step) < 1) {
							continue;
						}
					}
				}

				if (terminalCount == 0 && honorCount == 0) {
					yakuList[yakuCount] = 29;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				// lastAction 2 means the winning tile was the replacement draw after a kong.
				if (lastAction == 2) {
					yakuList[yakuCount] = 30;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				// Won on entry 134, the last entry drawn before advanceTurn ends the hand.
				if (wallPos == 134) {
					yakuList[yakuCount] = 31;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				if (dragonTripletCount == 1) {
					yakuList[yakuCount] = 32;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				// Every meld group is a kong, or there are no melds.
				if ((hands[currentSeat].meldTileCount >> 2) - hands[currentSeat].kongCount == 0) {
					yakuList[yakuCount] = 33;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				// Won on a normal draw.
				if (lastAction == 5) {
					yakuList[yakuCount] = 34;
					yakuCount++;

					if ((remaining -= step) < 1) {
						continue;
					}
				}

				// The winner is not the seat that dealRound set to start this hand.
				if (handCount % 2 != currentSeat) {
					yakuList[yakuCount] = 35;
					yakuCount++;
					remaining -= step;
				}
				break;
			}
		}

		// Each recorded yaku subtracts its tier value from remaining. Example: one 8-tier yaku and
		// one 2-tier yaku leave 3, giving scoreDelta = 10 * stake. remaining can drop below
		// zero, so the multiplier can exceed 13.
		scoreDelta = (13 - remaining) * stake;

		// A seat 0 win adds to chips and a seat 1 win subtracts, so chips follow seat 0 only; the
		// total is printed after a loss.
		switch (currentSeat) {
		case 0:
			chips += scoreDelta;

			if (chips >= 9999999) {
				chips = 9999999;
				return;
			}
			break;
		case 1:
			chips -= scoreDelta;

			System.out.println("剩余金钱chips->" + chips);
			break;
		}
	}

	/**
	 * Applies one move for currentSeat. Claims and draws raise actionStep from 0 to 1, a discard
	 * raises it to 2, and then the turn passes through advanceTurn.
	 */
	public final void handleAction(byte action, short index) {
		int found = -1;
		int low;

		switch (action) {
		case 0:
			// A chow needs step 0 and a suited discard. The scan looks for two same-group tiles
			// forming a run with currentTile: -2 then -1, -1 then +1, or +1 then +2 from it.
			// Example: kinds 4 and 5 with discard 6 set gapIndex at 4 and found at 5.
			if (actionStep == 0 && currentTile < 27) {
				int gapState = 0;

				int gapIndex = 0;

				for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
					if (found <= 0 && hands[currentSeat].tiles[idx] / 9 == currentTile / 9) {
						switch (hands[currentSeat].tiles[idx] - currentTile) {
						case -2:
							gapState = -2;

							gapIndex = idx;
							break;
						case -1:
							switch (gapState) {
							case -2:
								found = idx;
								break;
							default:
								gapState = -1;

								gapIndex = idx;
							}
							break;
						case 1:
							switch (gapState) {
							case -1:
								found = idx;
								break;
							default:
								gapState = 1;

								gapIndex = idx;
								break;
							}
							break;
						case 2:
							switch (gapState) {
							case 1:
								found = idx;
							}
							break;
						}
					}
				}

				if (found > 0) {
					low = Math.min(currentTile, Math.min(hands[currentSeat].tiles[found], hands[currentSeat].tiles[gapIndex]));

					// The later tile is removed first, so the lower gapIndex still points at its
					// tile.
					hands[currentSeat].tileCount--;

					for (int idx = found; idx < hands[currentSeat].tileCount; idx++) {
						hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 1];
					}

					hands[currentSeat].tileCount--;

					for (int idx = gapIndex; idx < hands[currentSeat].tileCount; idx++) {
						hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 1];
					}

					// A run meld stores its three kinds and -1 in the fourth entry.
					hands[currentSeat].melds[hands[currentSeat].meldTileCount] = (short) low;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 1] = (short) (low + 1);

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 2] = (short) (low + 2);

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 3] = -1;

					hands[currentSeat].meldTileCount += 4;

					pendingAction = 6;
					// The claimed tile leaves the discard row, and the seat must now discard.
					discardCount--;
					actionStep++;

					switch (currentSeat) {
					case 0:
						messageCount = 2;
						messageCodes[0] = 22;
						messageCodes[1] = 49;
						break;
					case 1:
						messageCount = 1;
						messageCodes[0] = 42;
						break;
					}

					lastAction = action;
					updateCoords();
				}
			}
			break;
		case 1:
			// A pung needs exactly two copies; the hand is re-sorted after each discard, so they
			// sit together and one shift by two removes them.
			if (actionStep == 0) {
				byte count = 0;

				int firstIdx = -1;

				for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
					if (hands[currentSeat].tiles[idx] == currentTile) {
						if (firstIdx < 0) {
							firstIdx = idx;
						}

						count++;
					}
				}

				if (count == 2) {
					hands[currentSeat].tileCount -= 2;

					for (int idx = firstIdx; idx < hands[currentSeat].tileCount; idx++) {
						hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 2];
					}

					hands[currentSeat].melds[hands[currentSeat].meldTileCount] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 1] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 2] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 3] = -1;

					hands[currentSeat].meldTileCount += 4;

					pendingAction = 6;
					discardCount--;
					actionStep++;

					switch (currentSeat) {
					case 0:
						messageCount = 2;
						messageCodes[0] = 23;
						messageCodes[1] = 49;
						break;
					case 1:
						messageCount = 1;
						messageCodes[0] = 43;
						break;
					}

					lastAction = action;
					updateCoords();
				}
			}
			break;
		case 2:
			byte count = 0;

			int firstIdx = -1;

			int kongIdx;

			switch (actionStep) {
			case 0:
				for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
					if (hands[currentSeat].tiles[idx] == currentTile) {
						if (firstIdx < 0) {
							firstIdx = idx;
						}

						count++;
					}
				}

				// A kong on a discard needs three copies in hand; actionStep returns to 0 so the
				// seat draws a replacement.
				if (count == 3) {
					hands[currentSeat].tileCount -= 3;

					for (int idx = firstIdx; idx < hands[currentSeat].tileCount; idx++) {
						hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 3];
					}

					hands[currentSeat].melds[hands[currentSeat].meldTileCount] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 1] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 2] = currentTile;

					hands[currentSeat].melds[hands[currentSeat].meldTileCount + 3] = currentTile;

					hands[currentSeat].meldTileCount += 4;

					// The replacement draw counts as this seat's draw, so a discard follows it.
					lastAction = action;
					pendingAction = 5;
					discardCount--;
					actionStep = 0;

					switch (currentSeat) {
					case 0:
						messageCount = 2;
						messageCodes[0] = 24;
						messageCodes[1] = 49;
						break;
					case 1:
						messageCount = 1;
						messageCodes[0] = 44;
						break;
					}

					updateCoords();
				}
				break;
			case 1:
				// Searches the melds and the hand for the tile just drawn at tileWall[wallPos].
				byte meldMatches = 0;

				int meldIdx = -1;

				for (int idx = 0; idx < hands[currentSeat].meldTileCount; idx++) {
					if (hands[currentSeat].melds[idx] == tileWall[wallPos]) {
						if (meldIdx < 0) {
							meldIdx = idx;
						}

						meldMatches++;
					}
				}

				for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
					if (hands[currentSeat].tiles[idx] == tileWall[wallPos]) {
						firstIdx = idx;
					}
				}

				// Three matches can only be an existing triplet, whose spare fourth entry (-1) now
				// takes the drawn tile from the hand.
				if (meldMatches == 3 && firstIdx >= 0) {
					hands[currentSeat].kongCount++;

					hands[currentSeat].melds[meldIdx + 3] = tileWall[wallPos];

					hands[currentSeat].tileCount--;

					for (int idx = firstIdx; idx < hands[currentSeat].tileCount; idx++) {
						hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 1];
					}

					pendingAction = 5;
					lastAction = action;
					discardCount--;
					actionStep++;

					switch (currentSeat) {
					case 0:
						messageCount = 2;
						messageCodes[0] = 24;
						messageCodes[1] = 49;
						break;
					case 1:
						messageCount = 1;
						messageCodes[0] = 44;
						break;
					}

					updateCoords();
				}
				break;
			}

			// Runs after either branch above: any kind held four times in hand becomes a concealed
			// kong. kongIdx ends at the first copy of the last such kind.
			kongIdx = -1;

			for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
				byte same = 0;

				for (int idx2 = idx + 1; idx2 < hands[currentSeat].tileCount; idx2++) {
					if (hands[currentSeat].tiles[idx2] == hands[currentSeat].tiles[idx]) {
						same++;
						if (same >= 3) {
							kongIdx = idx;
						}
					}
				}
			}

			if (kongIdx >= 0) {
				hands[currentSeat].kongCount++;

				short kongTile = hands[currentSeat].tiles[kongIdx];

				hands[currentSeat].melds[hands[currentSeat].meldTileCount] = kongTile;

				hands[currentSeat].melds[hands[currentSeat].meldTileCount + 1] = kongTile;

				hands[currentSeat].melds[hands[currentSeat].meldTileCount + 2] = kongTile;

				hands[currentSeat].melds[hands[currentSeat].meldTileCount + 3] = kongTile;

				hands[currentSeat].meldTileCount += 4;

				// Move the four kong tiles to the end of the hand before dropping them
				for (int idx = 0; idx < hands[currentSeat].tileCount; idx++) {
					if (hands[currentSeat].tiles[idx] == kongTile) {
						for (int idx2 = hands[currentSeat].tileCount - 1; idx2 >= hands[currentSeat].tileCount
								- 4; idx2--) {
							if (hands[currentSeat].tiles[idx2] != kongTile) {
								hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx2];
								hands[currentSeat].tiles[idx2] = kongTile;
								break;
							}
						}
					}
				}

				hands[currentSeat].tileCount -= 4;

				// The replacement draw counts as this seat's draw, so a discard follows it.
				lastAction = action;
				pendingAction = 5;
				actionStep = 0;

				switch (currentSeat) {
				case 0:
					messageCount = 2;
					messageCodes[0] = 24;
					messageCodes[1] = 49;
					break;
				case 1:
					messageCount = 1;
					messageCodes[0] = 44;
					break;
				}

				sortTiles(hands[currentSeat].tiles, hands[currentSeat].tileCount);
				updateCoords();
				break;
			}
			break;
		case 3:
			// Declaring only checks evaluateHand; nothing leaves the hand.
			if (evaluateHand() > 0) {
				switch (currentSeat) {
				case 0:
					tingFlag = 1;
					messageCount = 2;
					messageCodes[0] = 25;
					messageCodes[1] = 49;
					break;
				case 1:
					opponentTingFlag = 1;
					messageCount = 1;
					messageCodes[0] = 45;
					break;
				}
			}
			break;
		case 4:
			// On a discard (step 0), currentTile is added for the check and removed again if the
			// hand is not complete; at step 1 the drawn tile is already in hand.
			if (actionStep == 0) {
				hands[currentSeat].tiles[hands[currentSeat].tileCount] = currentTile;
				hands[currentSeat].tileCount++;
			}

			if (evaluateHand() == 2) {
				settleRound();
				// wallPos 0 marks the hand as over.
				wallPos = 0;

				switch (currentSeat) {
				case 0:
					messageCount = 4;
					messageCodes[0] = 16;
					messageCodes[1] = 26;
					messageCodes[2] = 27;
					messageCodes[3] = 50;

					if (handCount % 2 > 0) {
						shopFlag = 1;
					}
					break;
				case 1:
					messageCount = 3;
					messageCodes[0] = 46;
					messageCodes[1] = 47;
					messageCodes[2] = 48;

					if (handCount % 2 > 0) {
						shopFlag = 1;
					}
					break;
				}

				handCount++;
				break;
			}

			if (actionStep == 0) {
				hands[currentSeat].tileCount--;
			}
			break;
		case 5:
			// Takes the next wall entry; item 1 may first swap one of seat 0's waits into it.
			wallPos++;

			if (currentSeat == 0 && replaceFlag == 1) {
				evaluateHand();

				// The evaluateHand call just above fills candidates. With no wait the item stays
				// set for a later draw. replaceFlag becomes -1 below, so this only happens once
				// per use of the item.
				if (candidateCount > 0) {
					int pick = Math.abs(new Random().nextInt() % candidateCount);

					// Bring a waiting tile to the front of the wall
					for (int pos = wallPos; pos < 136; pos++) {
						if (tileWall[pos] == candidates[pick]) {
							tileWall[pos] = tileWall[wallPos];
							tileWall[wallPos] = candidates[pick];
							break;
						}
					}
					replaceFlag = -1;
				}
			}

			hands[currentSeat].tiles[hands[currentSeat].tileCount] = tileWall[wallPos];
			hands[currentSeat].tileCount++;

			// A discard follows every draw. After a four-of-a-kind, the replacement tile is sorted
			// in and lastAction is left unchanged.
			pendingAction = 6;
			switch (lastAction) {
			case 2:
				sortTiles(hands[currentSeat].tiles, hands[currentSeat].tileCount);
				break;
			default:
				lastAction = action;
			}

			if (evaluateHand() == 2) {
				settleRound();
				wallPos = 0;

				switch (currentSeat) {
				case 0:
					messageCount = 4;
					messageCodes[0] = 17;
					messageCodes[1] = 26;
					messageCodes[2] = 27;
					messageCodes[3] = 51;

					if (handCount % 2 > 0) {
						shopFlag = 1;
					}
					break;
				case 1:
					messageCount = 3;
					messageCodes[0] = 46;
					messageCodes[1] = 47;
					messageCodes[2] = 48;

					if (handCount % 2 > 0) {
						shopFlag = 1;
					}
					break;
				}

				// 7 tells chooseDiscard and updateCoords that this draw won.
				lastAction = 7;
				handCount++;
			}

			actionStep++;
			updateCoords();
			break;
		case 6:
			// index must be below tileCount; the tile becomes currentTile for the other seat's
			// claims.
			currentTile = hands[currentSeat].tiles[index];

			// discardCount is used as a discard-row slot that cycles 1 to 6, matching the six columns
			// of discardCoords. Each claim decrements it because the claimed tile leaves the row.
			discardCount = (discardCount > 5) ? 1 : (byte) (discardCount + 1);

			hands[currentSeat].tileCount--;

			for (int idx = index; idx < hands[currentSeat].tileCount; idx++) {
				hands[currentSeat].tiles[idx] = hands[currentSeat].tiles[idx + 1];
			}

			// Re-sorting keeps the hand ordered for the next pung, kong or chow scan.
			sortTiles(hands[currentSeat].tiles, hands[currentSeat].tileCount);

			actionStep++;
			lastAction = action;
			updateCoords();
		}

		// A draw or claim followed by a discard completes a turn.
		if (actionStep == 2) {
			advanceTurn();
		}
	}
}
