// Example host: stands in for the program that calls the predictor, and does no more.
// Run after a build: java -cp target/classes example/Rankings.java YEAR PRESEASON_FILE [GAMES_FILE...]
import com.pelbetia.spi.Predictor;
import com.pelbetia.spi.StatsPredictor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Rankings
{
	public static void main(String[] args) throws Exception
	{
		Predictor predictor = StatsPredictor.getInstance();
		Map<String, Double> ranks = predictor.Init(read(args[1]), args[0]);
		for (int f = 2; f < args.length; f++)
			ranks = predictor.getPowerRankings(read(args[f]));

		List<Map.Entry<String, Double>> sorted = new ArrayList<Map.Entry<String, Double>>(ranks.entrySet());
		sorted.sort(Map.Entry.<String, Double>comparingByValue().reversed());
		for (Map.Entry<String, Double> entry : sorted)
			System.out.printf("%s\t%.5f%n", entry.getKey(), entry.getValue());
	}

	private static Vector<String> read(String file) throws Exception
	{
		return new Vector<String>(Files.readAllLines(Path.of(file)));
	}
}
