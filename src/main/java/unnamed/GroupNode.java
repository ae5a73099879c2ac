package unnamed;

import java.util.ArrayList;

public class GroupNode extends LayoutWidget {

    public ArrayList<LayoutWidget> children = new ArrayList<>();

    public void addChild(LayoutWidget component) {
        children.add(component);

        if (component.getParent() != null) {
            ((GroupNode) component.getParent()).removeChild(component);
        }

        component.setParent(this);
    }

    public ArrayList<LayoutWidget> getChildren() {
        return children;
    }

    public void updateChildren() {
        if (children == null) {
            return;
        }

        final int count = children.size();

        for (int i = 0; i < count; i++) {
            LayoutWidget child = children.get(i);

            if (child instanceof GroupNode) {
                ((GroupNode) child).updateChildren();
            }
        }
    }

    public void removeChild(LayoutWidget component) {
        children.remove(component);
        component.setParent(null);
    }

    public void removeAllChildren() {
        children.clear();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    @Override
    public void render(RenderContext context) {
        super.render(context);
        final int count = children.size();

        for (int i = 0; i < count; i++) {
            children.get(i).render(context);
        }
    }

}
