package mobi.mivino.vega.api;

class PortRange
{
    final PortRecord parent;
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    
    PortRange(final PortRecord pr) {
        this.parent = pr;
        this.firstValue = Integer.valueOf(this.parent.parent.service.stateTable.get("Port").minimum());
        this.secondValue = Integer.valueOf(this.parent.parent.service.stateTable.get("Port").maximum());
        this.thirdValue = ((this.parent.parent.service.stateTable.get("Port").step() == null) ? 0 : Integer.valueOf(this.parent.parent.service.stateTable.get("Port").step()));
    }
}
