/*
 * JUnit tests for StatsPredictor: splitting a header-plus-rows relation into a map, seeding ranks
 * from preseason games, updating ranks after further games, and sharing one instance. Every input
 * comes from games(), and one test runs the example host as a child JVM to see a malformed row end
 * the process.
 */
package com.pelbetia.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StatsPredictorTest
{
	// A 30-20 B, B 24-21 C, C 17-14 A: every team meets both others.
	private static final String[] PRESEASON = { ">A,B,30,20", ">B,C,24,21", ">C,A,17,14" };

	/**
	 * Index 0 is the header and index 1 the "-" row, so game rows start at index 2.
	 */
	private static Vector<String> games(String... rows)
	{
		Vector<String> relation = new Vector<String>(Arrays.asList("Home,Away,HomeScore,AwayScore", "-"));
		relation.addAll(Arrays.asList(rows));
		return relation;
	}

	@Test
	public void explodeMapsHeaderToRowWithoutItsFirstCharacter()
	{
		// Index 2 is ">A,B,30,20". The ">" is dropped and the values pair with the header names by
		// position.
		assertEquals(Map.of("Home", "A", "Away", "B", "HomeScore", "30", "AwayScore", "20"),
				StatsPredictor.explode(games(PRESEASON), 2));
	}

	@Test
	public void explodeMismatchEndsProcessWithStatusOne(@TempDir Path dir) throws Exception
	{
		// Three values against four header names. Merging stderr means the message is found
		// whichever stream carries it.
		Path file = Files.write(dir.resolve("short.csv"), games(">A,B,30"));
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", "target/classes", "example/Rankings.java", "2026", file.toString())
				.redirectErrorStream(true).start();
		String output = new String(child.getInputStream().readAllBytes());
		assertEquals(1, child.waitFor(), output);
		assertTrue(output.contains("illegal relation to explode"), output);
	}

	@Test
	public void initSeedsEachRankWithItsApm()
	{
		// A scores 44 and allows 37 over two games, giving (44-37)/2 = 3.5. B has 44 against 51,
		// giving -3.5. C has 38 against 38, giving 0.
		assertEquals(Map.of("A", 3.5, "B", -3.5, "C", 0.0), new StatsPredictor().Init(games(PRESEASON), "2026"));
	}

	@Test
	public void initWithoutGameRowsReturnsEmptyMap()
	{
		// Only the header and "-" rows remain.
		assertTrue(new StatsPredictor().Init(games(), "2026").isEmpty());
	}

	@Test
	public void getPowerRankingsAddsGivenGamesAndSettlesRanks()
	{
		StatsPredictor predictor = new StatsPredictor();
		predictor.Init(games(PRESEASON), "2026");
		// APMs become A 12.5, B -3.5, C -9.0 once A 28-10 C counts.
		Map<String, Double> ranks = predictor.getPowerRankings(games(">A,C,28,10"));
		// The expected ranks sum to zero, as the APMs do: 25/3 - 7/3 - 6 = 0.
		assertEquals(25.0 / 3, ranks.get("A"), 1e-4);
		assertEquals(-7.0 / 3, ranks.get("B"), 1e-4);
		assertEquals(-6.0, ranks.get("C"), 1e-4);
	}

	@Test
	public void getPowerRankingsSettlesWhenTwoTeamsOnlyMeetEachOther()
	{
		StatsPredictor predictor = new StatsPredictor();
		predictor.Init(games(">A,B,30,20"), "2026");
		// A time limit turns a loop that never settles into a failure instead of a hang. A's APM
		// is (54-41)/2 = 6.5.
		Map<String, Double> ranks = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> predictor.getPowerRankings(games(">B,A,21,24")));
		assertEquals(6.5, ranks.get("A"), 1e-4);
		assertEquals(-6.5, ranks.get("B"), 1e-4);
	}

	@Test
	public void getInstanceSharesOnePredictor()
	{
		assertSame(StatsPredictor.getInstance(), StatsPredictor.getInstance());
	}
}
