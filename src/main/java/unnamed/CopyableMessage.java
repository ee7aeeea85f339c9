package unnamed;

public interface CopyableMessage extends Cloneable, MessageFieldsView {

    CopyableMessage copy();
}
