package unified.bootloader16bit.phy.can;

/**
 * Defines CAN configuration interface methods.
 *
 */
interface Config {

    /**
     * Sets up the can configuration's model.
     *
     * @param model Model
     */
    void setModel(Model model);

    /**
     * Triggers the Configuration window.
     */
    void show();
}
