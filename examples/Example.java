import com.torrobex.seg.result.CnTokenizer;
import com.torrobex.seg.result.PlaceFilter;
import com.torrobex.seg.result.SingleFilter;

import java.io.InputStreamReader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

/**
 * Tokenizes standard input and prints one line a token: term, type, start offset, end offset and
 * position increment. With the argument "filters" the tokenizer is wrapped in PlaceFilter, then
 * SingleFilter.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		TokenStream stream = new CnTokenizer(new InputStreamReader(System.in, "UTF-8"));
		if (args.length > 0 && args[0].equals("filters")) {
			stream = new SingleFilter(new PlaceFilter(stream));
		}
		for (Token t = stream.next(); t != null; t = stream.next()) {
			System.out.println(t.termText() + "\t" + t.type() + "\t" + t.startOffset() + "\t"
					+ t.endOffset() + "\t" + t.getPositionIncrement());
		}
	}
}
