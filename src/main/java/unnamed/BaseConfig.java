package unnamed;

import java.util.HashSet;

public abstract class BaseConfig extends AttributeParser
{
    public int defaultValue = NO_VALUE;

    @Override
    public void collectAttributeNames(HashSet<String> attributeNames) { }
}
