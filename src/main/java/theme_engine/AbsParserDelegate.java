/*
 * Base for parsers that share a ScriptEngine. The constructor stores the engine and immediately
 * registers six helper objects under fixed script names with the engine's dispatch, so every
 * subclass starts with these common functions callable from scripts.
 */
package theme_engine;

import com.engine.parser.lib.ThemeVariable;
import com.engine.parser.lib.utils.Calculate;
import com.engine.parser.lib.utils.Product;
import com.engine.parser.lib.utils.SensorConverter;
import com.engine.parser.lib.utils.TimeDate;

import theme_engine.model.ContantsInit;
import theme_engine.script.ScriptEngine;

public abstract class AbsParserDelegate extends ContantsInit {

    private static String TAG = "AbsParserDelegate";
    protected ScriptEngine mEngine;

    protected AbsParserDelegate(ScriptEngine engine) {
        mEngine = engine;
        // This runs inside the superclass constructor, before any subclass constructor body, so
        // subclasses always see the helpers already registered; a null engine fails here.
        addCommonApi();
    }

    private void addCommonApi() {
        mEngine.getDispatch().regiestFunction("Math", new ThemeVariable.Math());
        mEngine.getDispatch().regiestFunction("Calculate", new Calculate());
        mEngine.getDispatch().regiestFunction("ThemeCommonUtils", new ThemeCommonUtils());
        mEngine.getDispatch().regiestFunction("SensorConverter", new SensorConverter());
        mEngine.getDispatch().regiestFunction("Product", new Product());
        mEngine.getDispatch().regiestFunction("TimeDate", new TimeDate());
    }
}
